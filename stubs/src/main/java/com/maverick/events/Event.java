package com.maverick.events;

public class Event { }
