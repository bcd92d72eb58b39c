/*
 * Describes a selection of persons: the whole selection can be read or replaced, persons added by
 * id or removed, and both add and remove return a set of persons.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public interface MultiPersonSelect {

    @Nonnull
    ImmutableSet<Person> getCurrentSelection();

    void setCurrentSelection(@Nonnull ImmutableSet<Person> persons);

    @Nonnull
    ImmutableSet<Person> addCurrentSelection(@Nonnull ImmutableSet<PersonId> personIds);

    @Nonnull
    ImmutableSet<Person> removeCurrentSelection(@Nonnull ImmutableSet<Person> persons);
}
