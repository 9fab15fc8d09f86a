package com.maverick.ssh;

public class ChannelOpenException extends Exception { }
