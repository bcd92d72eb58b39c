/*
 * Reacts to a cascade delete by removing the OAuth tokens of the deleted profiles. Each profile id
 * is mapped to its person id, because the token store deletes tokens by person.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.security.oauth.business.OAuthTokenDeletionHandler;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link OAuthTokenDeletionHandler}: the tokens of deleted profiles are removed.
 */
@Service
public class OAuthTokenDeletionHandlerImpl implements OAuthTokenDeletionHandler {

    @Autowired
    private OAuthTokenWriteDataService _tokenWriteDataService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Ids that are not ProfileIds are ignored and duplicates collapse in the set, which is
        // empty when no profile is among the parents.
        final Set<PersonId> persons = parentIds.stream()
                .filter(ProfileId.class::isInstance)
                .map(id -> ((ProfileId) id).asPersonId())
                .collect(Collectors.toSet());
        _tokenWriteDataService.removeTokensForPersons(persons);
    }
}
