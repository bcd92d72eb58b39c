/*
 * Extends the full teaser with the list of badge fields the viewer may see, set after construction
 * through setVisibleFields.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;

/**
 * The badge of a person the viewer may see.
 */
public class PersonFullBadgeModel extends PersonFullTeaserModel implements PersonBadgeModel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so getVisibleFields returns no fields rather than null until the
     * setter is called.
     */
    private ImmutableList<BadgeField> _visibleFields = ImmutableList.of();

    public PersonFullBadgeModel() {
    }

    @Override
    public ImmutableList<BadgeField> getVisibleFields() {
        return _visibleFields;
    }

    public void setVisibleFields(final ImmutableList<BadgeField> visibleFields) {
        _visibleFields = visibleFields;
    }
}
