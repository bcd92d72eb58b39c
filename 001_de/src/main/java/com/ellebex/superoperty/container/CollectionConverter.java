package com.ellebex.superoperty.container;

// SKELETON: written from the build's missing types; complete it from its callers.
public class CollectionConverter {
}
