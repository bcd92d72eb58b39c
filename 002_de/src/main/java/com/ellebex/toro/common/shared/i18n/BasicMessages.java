package com.ellebex.toro.common.shared.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface BasicMessages {
}
