package com.ellebex.superoperty.converter;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SimpleStringConverter {
}
