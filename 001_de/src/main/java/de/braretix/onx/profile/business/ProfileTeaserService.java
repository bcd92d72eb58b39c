package de.braretix.onx.profile.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ProfileTeaserService {
}
