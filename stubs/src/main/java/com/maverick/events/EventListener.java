// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.events;

public interface EventListener {
	void processEvent(Event evt);
}
