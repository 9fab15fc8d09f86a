package com.maverick.events;

public interface EventListener { }
