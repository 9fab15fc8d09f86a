package com.sshtools.net;

public class SocksProxyTransport { }
