// Stand-in for the JSCAPE FTPS library (com.jscape.inet.ftps.Ftps), which no registry serves. It hands
// on to commons-net's FTPSClient (explicit AUTH TLS, protected data channel); the rest is as Ftp.
package com.jscape.inet.ftps;

import com.jscape.filetransfer.FileTransferSslHandshakeEvent;
import com.jscape.inet.ftp.Ftp;
import org.apache.commons.net.ftp.FTPSClient;

public class Ftps extends Ftp {
    public Ftps(String host, String user, String password, int port) {
        super(new FTPSClient(false), host, user, password, port);
    }

    protected void afterConnect() {
        fire(l -> l.sslHandshakeCompleted(new FileTransferSslHandshakeEvent(this)));
    }

    protected void afterLogin() throws Exception {
        ((FTPSClient) client).execPBSZ(0);
        ((FTPSClient) client).execPROT("P");
    }
}
