package de.braretix.onx.zookeeper;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LTRSearchConfiguration {
}
