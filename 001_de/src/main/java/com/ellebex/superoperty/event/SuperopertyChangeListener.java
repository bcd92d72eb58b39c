package com.ellebex.superoperty.event;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface SuperopertyChangeListener {
}
