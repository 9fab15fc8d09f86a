package com.maverick.ssh1;

public class Ssh1Context { }
