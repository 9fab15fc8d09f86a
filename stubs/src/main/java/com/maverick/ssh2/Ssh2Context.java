package com.maverick.ssh2;

public class Ssh2Context { }
