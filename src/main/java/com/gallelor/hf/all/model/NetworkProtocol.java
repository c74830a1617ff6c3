package com.gallelor.hf.all.model;

/**
 * The module's network protocol settings reported on leaving command mode (none are read yet).
 */
public class NetworkProtocol {
}
