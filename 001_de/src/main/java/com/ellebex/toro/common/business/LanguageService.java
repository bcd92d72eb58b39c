package com.ellebex.toro.common.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface LanguageService {
}
