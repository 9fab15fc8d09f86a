/*
 * Builds an authenticated Maverick SshClient from a named profile in the SSH profiles properties
 * file. It can optionally tunnel through an HTTP, SOCKS4 or SOCKS5 proxy described in the firewall
 * profiles file. connect(profile) first runs loadProfileData, which fills the instance fields,
 * then passes host, port, user, password and key settings to the six-argument connect. That method
 * still reads sshContext, the tuning fields, fireType and the proxy fields directly from the
 * instance, so those fields must be loaded before it is called. Failures are logged and turned
 * into a null return, while a connected client is returned even when authentication did not
 * complete.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh1.Ssh1Context;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.HttpProxyTransport;
import com.sshtools.net.SocketTransport;
import com.sshtools.net.SocksProxyTransport;
import com.sshtools.publickey.SshKeyPair;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class SSH2Connect {

    /**
     * Profile values as set by loadProfileData; an instance holds one profile at a time, and the
     * host-key verifier reads hostFingerprint when the server key arrives, not when the verifier
     * is created.
     */
    String host;
    String port;
    String username;
    String password;
    String usePvtKey;
    String pvtKeyFile;
    String hostFingerprint;
    String firewall;
    String fireHost;
    String fireUser;
    String firePassword;
    String fireType;
    String firePort;
    /**
     * Raw _sshDefaults value; null means the key was absent and the tuning fields below stay
     * unset, and only the exact string "false" makes connect apply them.
     */
    String defaults;
    String sshContext;
    String cipher;
    String mac;
    String compression;
    String keyExchange;
    String publicKey;
    String channelLimit;
    String packetLength;
    /**
     * Compared by exact, case-sensitive equals against fireType to choose the proxy transport.
     */
    public static final String SOCKS5 = "SOCKS5";
    public static final String SOCKS4 = "SOCKS4";
    public static final String HTTP = "HTTP";

    static void logResponseData(String sData) {
        Log.log(Log.out, sData);
    }

    /**
     * Returns null when anything throws; loadProfileData logs and swallows its own errors, so
     * after a missing or unreadable profile the six-argument connect works with whatever the
     * fields already hold, null on a fresh instance.
     */
    public SshClient connect(String profile) {
        SshClient sshClient;
        try {

            logResponseData("Connecting to SSH2/SFTP Profile : " + profile);

            loadProfileData(profile);

            sshClient = connect(host, port, username, password, usePvtKey,
                    pvtKeyFile);
            return sshClient;

        } catch (Exception e) {
            Log.debug(e);
            Log.log(Log.out, e.getMessage());
            return null;
        }
    }

    public SshClient connect(String host, String port, String user,
            String password, String usePvtKey, String pvtKeyFile) {
        SshClient sshClient = null;
        try {
            sshClient = null;
            // Both the SSH2 and SSH1 contexts receive the same verifier, but only the one named by
            // sshContext is tuned and logged below.
            SshConnector con = SshConnector.getInstance();
            Ssh2Context ssh2con = (Ssh2Context) con
                    .getContext(2);
            Ssh1Context ssh1con = (Ssh1Context) con
                    .getContext(1);

            // Check the server's host key against the fingerprint stored in the profile
            HostKeyVerification hkv = new HostKeyVerification() {
                public boolean verifyHost(String hostname, SshPublicKey key) throws SshException {
                    // With no fingerprint configured, any key is accepted and its fingerprint is
                    // logged so it can be copied into the profile; otherwise the check is an
                    // exact, case-sensitive comparison with the trimmed profile value.
                    if (hostFingerprint == null || hostFingerprint.length() == 0) {
                        logResponseData("WARNING: Host fingerprint not entered in profile.  Bypassing fingerprint verification. Host fingerprint = " + key.getFingerprint());
                        return true;
                    }
                    return key.getFingerprint().equals(hostFingerprint);
                }
            };
            ssh2con.setHostKeyVerification(hkv);
            ssh1con.setHostKeyVerification(hkv);

            // Each cipher class is looked up once and cached in a static field shared by all
            // instances. findClass throws NoClassDefFoundError, an Error, so a missing class
            // passes through the catch (Exception) below instead of producing a null return.
            // "twofish-cbc" is registered with the 256-bit Twofish class.
            ssh2con.supportedCiphers().add("aes128-cbc",
                    aes128CbcClass == null ? (aes128CbcClass = findClass("com.sshtools.cipher.AES128Cbc")) : aes128CbcClass);
            ssh2con.supportedCiphers().add("aes192-cbc",
                    aes192CbcClass == null ? (aes192CbcClass = findClass("com.sshtools.cipher.AES192Cbc")) : aes192CbcClass);
            ssh2con.supportedCiphers().add("aes256-cbc",
                    aes256CbcClass == null ? (aes256CbcClass = findClass("com.sshtools.cipher.AES256Cbc")) : aes256CbcClass);
            ssh2con.supportedCiphers().add("twofish128-cbc",
                    twofish128CbcClass == null ? (twofish128CbcClass = findClass("com.sshtools.cipher.Twofish128Cbc")) : twofish128CbcClass);
            ssh2con.supportedCiphers().add("twofish192-cbc",
                    twofish192CbcClass == null ? (twofish192CbcClass = findClass("com.sshtools.cipher.Twofish192Cbc")) : twofish192CbcClass);
            ssh2con.supportedCiphers().add("twofish256-cbc",
                    twofish256CbcClass == null ? (twofish256CbcClass = findClass("com.sshtools.cipher.Twofish256Cbc")) : twofish256CbcClass);
            ssh2con.supportedCiphers().add("twofish-cbc",
                    twofish256CbcClass == null ? (twofish256CbcClass = findClass("com.sshtools.cipher.Twofish256Cbc")) : twofish256CbcClass);
            ssh2con.supportedCiphers().add("cast128-cbc",
                    cast128CbcClass == null ? (cast128CbcClass = findClass("com.sshtools.cipher.CAST128Cbc")) : cast128CbcClass);

            // Only the literal value "false" applies the profile's tuning; "true" or any other
            // value keeps the library defaults. Integer.parseInt on a missing _channelLimit or
            // _packetLength (null) throws NumberFormatException, which lands in the catch and
            // gives a null return.
            if (defaults != null && defaults.equals("false")) {
                // sshContext is reloaded when _sshDefaults exists, falling back to SSH2 when the
                // profile lacks _sshContext.
                if (sshContext.equals("SSH2")) {
                    ssh2con.setChannelLimit(Integer.parseInt(channelLimit));
                    ssh2con.setMaximumPacketLength(Integer.parseInt(packetLength));
                    ssh2con.setPreferredCipherCS(cipher);
                    ssh2con.setPreferredCipherSC(cipher);
                    ssh2con.setPreferredCompressionCS(compression);
                    ssh2con.setPreferredCompressionSC(compression);
                    ssh2con.setPreferredMacCS(mac);
                    ssh2con.setPreferredMacSC(mac);
                    ssh2con.setPreferredPublicKey(publicKey);
                    ssh2con.setPreferredKeyExchange(keyExchange);
                }
                // For SSH1 the channel limit is the only profile setting applied.
                if (sshContext.equals("SSH1")) {
                    ssh1con.setChannelLimit(Integer.parseInt(channelLimit));
                }
            }

            // Logs the effective settings, whether they came from the profile or the library
            // defaults; an sshContext other than "SSH2" or "SSH1" logs nothing here, and the
            // connection still proceeds.
            if (sshContext.equals("SSH2")) {
                logResponseData(Messages.getString("SSH2Connect.maxChanMsg") + " = "
                        + Integer.toString(ssh2con.getChannelLimit()));
                logResponseData(Messages.getString("SSH2Connect.maxPacLenMsg") + " = "
                        + Integer.toString(ssh2con.getMaximumPacketLength()));
                logResponseData(Messages.getString("SSH2Connect.prefCipMsg") + " = "
                        + ssh2con.getPreferredCipherSC());
                logResponseData(Messages.getString("SSH2Connect.prefComMsg") + " = "
                        + ssh2con.getPreferredCompressionSC());
                logResponseData(Messages.getString("SSH2Connect.prefMessAutMsg") + " = "
                        + ssh2con.getPreferredMacSC());
                logResponseData(Messages.getString("SSH2Connect.prefPubKeyAlgMsg") + " = "
                        + ssh2con.getPreferredPublicKey());
                logResponseData(Messages.getString("SSH2Connect.prefKeyExcMsg") + " = "
                        + ssh2con.getPreferredKeyExchange());
            }
            if (sshContext.equals("SSH1")) {
                logResponseData(Messages.getString("SSH2Connect.maxChanMsg") + " = "
                        + Integer.toString(ssh1con.getChannelLimit()));
            }

            logResponseData(Messages.getString("SSH2Connect.fireProfMsg") + " = "
                    + firewall);
            logResponseData(Messages.getString("SSH2Connect.fireTypeMsg") + " = "
                    + fireType);
            // An empty fireType means a direct socket; loadProfileData sets it when no firewall is
            // named or the firewall's _type is missing or "null". A type matching none of the
            // branches, for example "SOCKS6" or lowercase "http", leaves sshClient null, so the
            // method logs failConnMsg and returns null.
            if (fireType.equals("") || fireType.equals("All.none")) {
                sshClient = con
                        .connect(new SocketTransport(host, Integer
                                        .parseInt(port)),
                                user);
            } else if (fireType.equals(HTTP)) {

                logResponseData(Messages.getString("SSH2Connect.connHttpPrxMsg")
                        + fireHost + "-" + firePort);
                // This branch and both SOCKS branches pass the username field, not the user
                // argument, as the login name.
                sshClient = con
                        .connect(HttpProxyTransport
                                .connectViaProxy(
                                        host,
                                        Integer
                                        .parseInt
                                        (port),
                                        fireHost,
                                        Integer
                                        .parseInt
                                        (firePort),
                                        fireUser,
                                        firePassword,
                                        "J2SSH Maverick"),
                                username);
            } else if (fireType.equals(SOCKS5)) {

                logResponseData(Messages.getString("SSH2Connect.soc5PrxMsg")
                        + fireHost + "-" + firePort);
                sshClient = con
                        .connect(SocksProxyTransport
                                .connectViaSocks5Proxy(
                                        host,
                                        Integer.parseInt(port),
                                        fireHost,
                                        Integer.parseInt(firePort),
                                        fireUser,
                                        firePassword),
                                username);
            } else if (fireType.equals(SOCKS4)) {

                logResponseData(Messages.getString("SSH2Connect.soc4PrxMsg")
                        + fireHost + "-" + firePort);
                // SOCKS4 takes no proxy password; firePassword is used only by the HTTP and SOCKS5
                // branches.
                sshClient = con
                        .connect(SocksProxyTransport
                                .connectViaSocks4Proxy(
                                        host,
                                        Integer
                                        .parseInt(port),
                                        fireHost,
                                        Integer
                                        .parseInt(firePort),
                                        fireUser),
                                username);
            }
            if (sshClient == null) {
                logResponseData(Messages.getString("SSH2Connect.failConnMsg"));

                return null;
            } else {
                logResponseData(Messages.getString("SSH2Connect.remIdMsg")
                        + " = "
                        + sshClient.getRemoteIdentification());
                logResponseData(Messages.getString("SSH2Connect.autUsrMsg")
                        + user);

                int result = 0;

                // Only the exact string "true" selects key authentication; anything else,
                // including "TRUE", uses the password.
                if (usePvtKey.equals("true")) {
                    logResponseData(Messages.getString("SSH2Connect.pvtPubKeyMsg")
                            + " = "
                            + pvtKeyFile);

                    // Reads the whole key file into memory because SshPrivateKeyFileFactory.parse
                    // takes a byte array.
                    FileInputStream in = new FileInputStream(pvtKeyFile);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = in.read()) > -1) {
                        out.write(ch);
                    }
                    in.close();
// Read the private key from the buffer
                    SshPrivateKeyFile pkf;
                    pkf = SshPrivateKeyFileFactory.parse(out.toByteArray());

                    out.close();

// Unlock the key pair with the password
                    SshKeyPair pair;
                    // The profile password doubles as the key passphrase, so a key-based profile
                    // keeps the passphrase in _password.
                    pair = pkf.toKeyPair(password);

                    PublicKeyAuthentication pk;
                    pk = new PublicKeyAuthentication();
                    pk.setPrivateKey(pair.getPrivateKey());
                    pk.setPublicKey(pair.getPublicKey());

                    result = sshClient.authenticate(pk);
                } else {
                    logResponseData(Messages.getString("SSH2Connect.pwdAutMsg")
                            + " = "
                            + user);

                    PasswordAuthentication pwd;

                    pwd = new PasswordAuthentication();
                    pwd.setPassword(password);

                    result = sshClient.authenticate(pwd);
                }

                // 1 = complete, 2 = failed, 3 = partial
                if (result == 2) {
                    logResponseData(Messages.getString("SSH2Connect.autFailMsg"));
                } else if (result == 3) {
                    logResponseData(Messages.getString("SSH2Connect.AutPartMsg"));
                } else if (result == 1) {
                    logResponseData(Messages.getString("SSH2Connect.autComMsg"));
                } else {
                    // Any code outside 1 to 3 is logged as its number.
                    String resultCode = Integer.toString(result);
                    logResponseData(Messages.getString("SSH2Connect.autFail2Msg")
                            + " = "
                            + resultCode);
                }

            }
            // The client is returned for every result code, including failure, so callers such as
            // SSH2Task must check isAuthenticated before use.
            return sshClient;
        } catch (Exception e) {
            Log.debug(e);
            Log.log(Log.out, e.getMessage());
            // Disconnects only when the connection was made before the exception, for example when
            // the key file is unreadable or fails to parse; errors before connecting leave
            // sshClient null.
            if (sshClient != null) {
                sshClient.disconnect();
            }
        }
        return null;
    }

    /**
     * Keys are the profile name plus a suffix, so profile "prod" reads "prod_host", "prod_port"
     * (default "22") and so on. Exceptions, such as an unreadable file, are logged at debug level
     * only and leave the remaining fields with whatever they held before.
     */
    private void loadProfileData(String profile) {
        try {
            Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);

            sshContext = props.getProperty(profile + "_sshContext", "SSH2");
            host = props.getProperty(profile + "_host", "");
            // Variable references are expanded in host, port, username, password and key path, but
            // not in the fingerprint, tuning or firewall values.
            host = GetVariables.parseVariables(host);
            port = props.getProperty(profile + "_port", "22");
            port = GetVariables.parseVariables(port);
            username = props.getProperty(profile + "_username", "");
            username = GetVariables.parseVariables(username);

            password = props.getProperty(profile + "_password", "");
            password = GetVariables.parseVariables(password);
            // A value starting with "***" is decoded after variable expansion, so an expanded
            // variable can itself yield an encoded value.
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password);
            }

            usePvtKey = props.getProperty(profile + "_usePvtKey", "false");
            pvtKeyFile = props.getProperty(profile + "_pvtKeyFile", "");
            pvtKeyFile = GetVariables.parseVariables(pvtKeyFile);

            hostFingerprint = props.getProperty(profile + "_hostFingerprint", "").trim();

            defaults = props.getProperty(profile + "_sshDefaults", null);

            // Presence of the key, not its value, triggers loading. Apart from sshContext, these
            // properties have no defaults and may be null.
            if (defaults != null) {
                sshContext = props.getProperty(profile + "_sshContext", "SSH2");
                cipher = props.getProperty(profile + "_cipher");
                compression = props.getProperty(profile + "_compression");
                mac = props.getProperty(profile + "_mac");
                publicKey = props.getProperty(profile + "_publicKey");
                keyExchange = props.getProperty(profile + "_keyExchange");
                channelLimit = props.getProperty(profile + "_channelLimit");
                packetLength = props.getProperty(profile + "_packetLength");
            }

            firewall = props.getProperty(profile + "_firewall");

            // A missing _firewall and the strings "null" and "none" all normalise to "All.none",
            // which skips the firewall file and leaves fireType empty for a direct connection.
            if (firewall == null || firewall.equals("null") || firewall
                    .equals("none")) {
                firewall = "All.none";
            }

            if (!firewall.equals("All.none")) {
                // Load firewall data from properties files if exists
                Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);

                fireHost = fireProps.getProperty(firewall + "_host", "");
                fireUser = fireProps.getProperty(firewall + "_username", "");

                firePassword = fireProps.getProperty(firewall + "_password", "");
                if (firePassword.startsWith("***")) {
                    firePassword = PasswordEncDec.decodePassword(firePassword);
                }
                fireType = fireProps.getProperty(firewall + "_type", "");
                firePort = fireProps.getProperty(firewall + "_port", "");

                // A stored type of "null" is treated like a missing one and becomes empty, which
                // selects a direct socket.
                if (fireType == null || "null".equals(fireType)) {
                    fireType = "";
                }

            } else {
                fireType = "";
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public String getHost() {
        return host;
    }
    static Class aes128CbcClass;

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so callers need no
     * throws clause and catch (Exception) blocks do not intercept it.
     */
    static Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class aes192CbcClass;
    static Class aes256CbcClass;
    static Class twofish128CbcClass;
    static Class twofish192CbcClass;
    static Class twofish256CbcClass;
    static Class cast128CbcClass;
}
