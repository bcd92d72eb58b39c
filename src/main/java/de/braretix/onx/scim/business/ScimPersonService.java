/*
 * Declares one operation that removes the person with the given id from SCIM.
 */
package de.braretix.onx.scim.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ScimPersonService
{
    void deleteFromScim(PersonId personId);
}
