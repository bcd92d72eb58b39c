package com.ellebex.superoperty;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SuperopertyContainer {
}
