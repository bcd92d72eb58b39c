package de.braretix.onx.chat.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ChatItemHandler {
}
