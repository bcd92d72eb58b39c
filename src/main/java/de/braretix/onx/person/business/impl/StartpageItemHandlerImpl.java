/*
 * Builds start page items for start page ids from the persons with the same numeric id, as loaded
 * through PersonService.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.StartpageItemHandler;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.StartpageItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link StartpageItemHandler}: a start page exists for every stored person and
 * carries the person's number.
 */
@Service
public class StartpageItemHandlerImpl implements StartpageItemHandler {

    @Autowired
    @Lazy
    private PersonService _personService;

    @Override
    public ImmutableMap<StartpageId, StartpageItem> getByIds(final ImmutableSet<StartpageId> ids) {
        // A start page id is read as the id of its person: start page 42 loads person 42.
        final ImmutableSet<PersonId> personIds = ids.stream().map(id -> new PersonId(id.getId())).collect(ImmutableSet.toImmutableSet());
        final ImmutableMap.Builder<StartpageId, StartpageItem> result = ImmutableMap.builder();
        // Keys come from the loaded persons, so a start page whose person the service does not
        // return is missing from the map, and each found person yields one entry.
        for (final DBPerson person : _personService.getPersonsByIds(personIds).values()) {
            result.put(person.getId().asStartpageId(), new StartpageItem(person));
        }
        return result.build();
    }
}
