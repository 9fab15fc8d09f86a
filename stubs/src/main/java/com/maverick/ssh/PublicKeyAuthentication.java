package com.maverick.ssh;

public class PublicKeyAuthentication { }
