package de.braretix.propeye.factory;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PropertiesProxyFactory<T> {
}
