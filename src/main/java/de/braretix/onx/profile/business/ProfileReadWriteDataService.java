package de.braretix.onx.profile.business;


/**
 * Cached access to the stored profile attributes and their configuration.
 */
public interface ProfileReadWriteDataService extends ProfileReadDataService, ProfileWriteDataService {
}
