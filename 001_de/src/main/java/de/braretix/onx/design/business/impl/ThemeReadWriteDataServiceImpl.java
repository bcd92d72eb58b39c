package de.braretix.onx.design.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ThemeReadWriteDataServiceImpl {
}
