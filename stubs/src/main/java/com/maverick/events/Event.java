// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.events;

import java.util.LinkedHashMap;
import java.util.Map;

/** An event of the SSH layer: a set of named attributes, e.g. LOG_MESSAGE and THROWABLE. */
public class Event {
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public Event(String logMessage, Throwable thrown) {
		attributes.put("LOG_MESSAGE", logMessage);
		if (thrown != null)
			attributes.put("THROWABLE", thrown);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public String getAllAttributes() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : attributes.entrySet())
			sb.append(sb.length() > 0 ? ", " : "").append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}
}
