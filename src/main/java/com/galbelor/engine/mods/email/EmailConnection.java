package com.galbelor.engine.mods.email;

import com.galbelor.engine.utils.Log;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * Opens the mail session and the SMTP transport for an email task, logging in the way that the
 * server profile's authentication type asks for. When the login fails, the error is logged and
 * getTransport returns null.
 */
public class EmailConnection {

	private Session session = null;
	private Transport transport = null;

	public EmailConnection(String host, String port, String username, String password, String authenticateType,
			String popHost, Properties props) {
		try {
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);

			boolean smtpAuth = authenticateType.equals(EmailCode.SMTP_AUTHENTICATION)
					|| authenticateType.equals(EmailCode.JAVA_AUTHENTICATION)
					|| authenticateType.equals(EmailCode.TLS_AUTHENTICATION)
					|| authenticateType.equals(EmailCode.SSL_AUTHENTICATION);
			props.put("mail.smtp.auth", Boolean.toString(smtpAuth));
			if (authenticateType.equals(EmailCode.TLS_AUTHENTICATION)) {
				props.put("mail.smtp.starttls.enable", "true");
			} else if (authenticateType.equals(EmailCode.SSL_AUTHENTICATION)) {
				props.put("mail.smtp.ssl.enable", "true");
			}

			if (smtpAuth) {
				session = Session.getInstance(props, new EmailAuthenticator(username, password));
			} else {
				session = Session.getInstance(props, null);
			}

			if (authenticateType.equals(EmailCode.POP_AUTHENTICATION)) {
				// POP before SMTP: logging in to the POP store opens the relay for this client.
				Store store = session.getStore("pop3");
				store.connect(popHost, username, password);
				store.close();
			}

			Transport t = session.getTransport("smtp");
			if (smtpAuth) {
				t.connect(host, Integer.parseInt(port), username, password);
			} else {
				t.connect(host, Integer.parseInt(port), null, null);
			}
			transport = t;
		} catch (Exception e) {
			Log.debug(e);
			Log.log(Log.out, e.getMessage());
		}
	}

	public Session getSession() {
		return session;
	}

	public Transport getTransport() {
		return transport;
	}
}
