package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import javax.annotation.Nonnull;

/**
 * Builds the start page of the current user from the configuration.
 */
public interface StartpageService {

    /**
     * @return the components of the user's start page that he may see, by position
     */
    @Nonnull
    StartpageModel startpageForPerson(@Nonnull AuthorizationContext authorizationContext);
}
