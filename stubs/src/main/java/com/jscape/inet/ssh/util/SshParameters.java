// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.util.SshParameters), which no registry
// serves: the login data of an SSH connection; opens the JSch session for the stand-in Ssh and Sftp.
package com.jscape.inet.ssh.util;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import java.io.File;

public class SshParameters {
    private final String host, user, password, keyPassword;
    private final int port;
    private final File keyFile;

    public SshParameters(String host, int port, String user, String password) {
        this(host, port, user, password, null, null);
    }

    /** Private key plus a secret that serves as the login password and as the key's passphrase. */
    public SshParameters(String host, int port, String user, String secret, File keyFile) {
        this(host, port, user, secret, keyFile, secret);
    }

    public SshParameters(String host, int port, String user, File keyFile) {
        this(host, port, user, null, keyFile, null);
    }

    public SshParameters(String host, int port, String user, String password, File keyFile, String keyPassword) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.keyFile = keyFile;
        this.keyPassword = keyPassword;
    }

    public String getHost() { return host; }

    /** Opens an authenticated session (the host key is accepted as offered). */
    public Session openSession(int timeout, SocketFactory socketFactory) throws JSchException {
        JSch jsch = new JSch();
        if (keyFile != null) {
            if (keyPassword != null && !keyPassword.isEmpty()) jsch.addIdentity(keyFile.getPath(), keyPassword);
            else jsch.addIdentity(keyFile.getPath());
        }
        Session session = jsch.getSession(user, host, port);
        if (password != null) session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "no");
        if (socketFactory != null) session.setSocketFactory(socketFactory);
        if (timeout > 0) session.setTimeout(timeout);
        session.connect(timeout);
        return session;
    }
}
