package de.braretix.onx.common.business.configfile;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ProfileConfigService {
}
