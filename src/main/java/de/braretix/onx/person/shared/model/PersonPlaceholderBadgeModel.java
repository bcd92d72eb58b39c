package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * The badge of a person the viewer may not see; it shows no attributes.
 */
public class PersonPlaceholderBadgeModel extends PersonPlaceholderTeaserModel implements PersonBadgeModel {

    private static final long serialVersionUID = 1L;

    protected PersonPlaceholderBadgeModel() {
        // for serialization
    }

    public PersonPlaceholderBadgeModel(final PersonId id, final String name, final boolean deleted, final boolean active,
            final boolean blocked) {
        super(id, name, deleted, active, blocked);
    }

    @Override
    public ImmutableList<BadgeField> getVisibleFields() {
        // Always empty, whatever the person: a hidden person's badge shows no attributes, like the
        // empty default of the full badge.
        return ImmutableList.of();
    }
}
