package de.braretix.onx.container.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class NewsChannelItemHandlerImpl {
}
