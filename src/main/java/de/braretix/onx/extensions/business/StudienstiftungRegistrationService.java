package de.braretix.onx.extensions.business;

import de.braretix.onx.person.business.RegistrationService;

/**
 * The registration of the Studienstiftung installation: registers in German and imports the data of
 * the registered person from the foundation's database.
 */
public interface StudienstiftungRegistrationService extends RegistrationService {
}
