/*
 * Contract giving access to the id of the person currently logged in, which is never null.
 */
package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public interface LoggedInUserInfo {
    @Nonnull
    public PersonId getLoggedInPersonId();
}
