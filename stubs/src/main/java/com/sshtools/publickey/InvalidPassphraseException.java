package com.sshtools.publickey;

public class InvalidPassphraseException extends Exception { }
