package com.ellebex.superoperty.uicomponent;

// SKELETON: written from the build's missing types; complete it from its callers.
public class BasePropertyEditorPane {
}
