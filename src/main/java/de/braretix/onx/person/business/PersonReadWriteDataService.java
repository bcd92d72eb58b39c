package de.braretix.onx.person.business;

/**
 * Cached access to the stored person data.
 */
public interface PersonReadWriteDataService extends PersonReadDataService, PersonWriteDataService {
}
