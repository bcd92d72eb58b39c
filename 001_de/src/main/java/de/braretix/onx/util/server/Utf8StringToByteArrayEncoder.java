package de.braretix.onx.util.server;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Utf8StringToByteArrayEncoder {
}
