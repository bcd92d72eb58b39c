package com.ellebex.toro.common.shared.server.storage;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SaveImageResult {
}
