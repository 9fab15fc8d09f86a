package com.galbelor.testing;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

/**
 * A GreenMail mail server for the tests: SMTP (and POP3) on 127.0.0.1, on ports chosen free at
 * start. As a @Rule it stops after each test.
 */
public final class LocalMailServer extends ExternalResource {

	public GreenMail greenMail;
	public ServerSetup smtp;
	public ServerSetup pop3;

	private LocalMailServer start(boolean withPop3) throws IOException {
		smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		pop3 = withPop3 ? new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_POP3) : null;
		greenMail = withPop3 ? new GreenMail(new ServerSetup[] { smtp, pop3 }) : new GreenMail(smtp);
		greenMail.start();
		return this;
	}

	public LocalMailServer startSmtp() throws IOException {
		return start(false);
	}

	public LocalMailServer startSmtpAndPop3() throws IOException {
		return start(true);
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	@Override
	protected void after() {
		if (greenMail != null) greenMail.stop();
	}
}
