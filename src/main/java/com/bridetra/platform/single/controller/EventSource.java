package com.bridetra.platform.single.controller;

/**
 * A page that sends pay events and receives their results.
 */
public interface EventSource {
}
