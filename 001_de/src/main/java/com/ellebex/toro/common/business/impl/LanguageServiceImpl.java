package com.ellebex.toro.common.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LanguageServiceImpl {
}
