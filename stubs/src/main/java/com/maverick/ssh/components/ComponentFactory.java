// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh.components;

import java.util.ArrayList;
import java.util.List;

/** The names of the algorithms added to the list; the class given with each is not used (JSch has its own). */
public class ComponentFactory {
	private final List<String> names = new ArrayList<String>();

	public void add(String name, Class<?> implementation) {
		if (!names.contains(name))
			names.add(name);
	}

	public List<String> names() {
		return names;
	}
}
