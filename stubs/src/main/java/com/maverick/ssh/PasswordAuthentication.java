package com.maverick.ssh;

public class PasswordAuthentication { }
