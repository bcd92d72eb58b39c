package de.braretix.onx.ada;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AdaAppConfigService {
}
