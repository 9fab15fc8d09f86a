package com.sshtools.net;

public class HttpProxyTransport { }
