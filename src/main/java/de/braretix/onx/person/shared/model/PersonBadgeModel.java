package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;

/**
 * A teaser with the profile attributes the viewer may see on a badge.
 */
public interface PersonBadgeModel extends PersonTeaserModel {

    /**
     * @return the visible badge attributes; empty for a hidden person
     */
    ImmutableList<BadgeField> getVisibleFields();
}
