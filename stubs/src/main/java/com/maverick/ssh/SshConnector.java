// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.ssh1.Ssh1Context;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Makes SSH clients over a transport; JSch's log goes to the event listeners. */
public class SshConnector {
	private static final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	private final Ssh2Context context2 = new Ssh2Context();
	private final Ssh1Context context1 = new Ssh1Context();

	public static SshConnector createInstance() {
		return new SshConnector();
	}

	public static SshConnector getInstance() {
		return new SshConnector();
	}

	public static void addEventListener(EventListener listener) {
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
		JSch.setLogger(new Logger() {
			public boolean isEnabled(int level) {
				return true;
			}

			public void log(int level, String message) {
				log(level, message, null);
			}

			public void log(int level, String message, Throwable t) {
				Event evt = new Event(message, t);
				for (EventListener l : listeners)
					l.processEvent(evt);
			}
		});
	}

	/** 2 gives the Ssh2Context, 1 the Ssh1Context. */
	public Object getContext(int version) {
		return version == 1 ? context1 : context2;
	}

	/** Reads the server's identification; the login (and JSch's key exchange) comes with authenticate. */
	public SshClient connect(SocketTransport transport, String username) throws SshException {
		try {
			return new SshClient(transport, username, transport.readIdentification(), context2);
		} catch (IOException e) {
			transport.close();
			throw new SshException(e.getMessage(), e);
		}
	}
}
