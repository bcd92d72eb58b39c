package de.braretix.onx.chat.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ChatItem {
}
