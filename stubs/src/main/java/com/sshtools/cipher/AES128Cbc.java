// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.cipher;

/** Looked up by name when a cipher is added to Ssh2Context.supportedCiphers(); JSch does the ciphering. */
public class AES128Cbc {
}
