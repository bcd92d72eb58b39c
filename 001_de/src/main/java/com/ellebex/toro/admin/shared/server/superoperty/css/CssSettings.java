package com.ellebex.toro.admin.shared.server.superoperty.css;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface CssSettings {
}
