/*
 * Loads profile items for profile ids by converting them to person ids, asking PersonService for
 * the items and keying the answer by profile id again.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.ProfileItemHandler;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ProfileItemHandler}: a profile exists for every stored person.
 */
@Service
public class ProfileItemHandlerImpl implements ProfileItemHandler {

    /**
     * With Lazy, Spring injects a proxy that resolves the PersonService bean on its first use.
     */
    @Autowired
    @Lazy
    private PersonService _personService;

    @Override
    public ImmutableMap<ProfileId, ProfileItem> getByIds(final ImmutableSet<ProfileId> ids) {
        final ImmutableSet<PersonId> personIds = ids.stream().map(ProfileId::asPersonId).collect(ImmutableSet.toImmutableSet());
        final ImmutableMap.Builder<ProfileId, ProfileItem> result = ImmutableMap.builder();
        // The result holds only the persons the service returns, so an id without an entry is
        // simply absent from the map.
        for (final Map.Entry<PersonId, ProfileItem> e : _personService.getProfileItemsByPersonIds(personIds).entrySet()) {
            result.put(e.getKey().asProfileId(), e.getValue());
        }
        return result.build();
    }
}
