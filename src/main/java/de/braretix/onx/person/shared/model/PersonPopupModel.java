/*
 * Immutable popup data for a person: the actions the viewer may perform, the badge attributes he
 * may see and the chat permission, all fixed in the constructor. As a PersonOptionsModel it can be
 * handled like the details models when the viewer's options are chosen.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

/**
 * What the person popup shows beyond the teaser: the visible badge attributes and the actions
 * the viewer may perform.
 */
public class PersonPopupModel implements PersonOptionsModel, Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableSet<Action> _may;
    private ImmutableList<BadgeField> _visibleDynamicAttributes;
    private boolean _mayChatWith;

    protected PersonPopupModel() {
        // for serialization
    }

    /**
     * Arguments are stored as given; unlike the details models there are no empty defaults, so
     * nulls passed here come back from the getters.
     */
    public PersonPopupModel(final ImmutableSet<Action> may, final ImmutableList<BadgeField> visibleDynamicAttributes,
            final boolean mayChatWith) {
        _may = may;
        _visibleDynamicAttributes = visibleDynamicAttributes;
        _mayChatWith = mayChatWith;
    }

    @Override
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public ImmutableList<BadgeField> getVisibleDynamicAttributes() {
        return _visibleDynamicAttributes;
    }

    @Override
    public boolean isMayChatWith() {
        return _mayChatWith;
    }
}
