/*
 * Maps every add-member operation kind to the one permission action, so any kind of member
 * addition, whether plain member, waiting list or attendance state, is checked against the same
 * member-management right.
 */
package de.braretix.onx.container.presentation.shared.util;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;

public enum AddMemberOperationActionVisitor implements AddMemberOperation.Visitor<Action> {
    /**
     * Holds no state, so this single constant can be shared by every caller that needs the
     * mapping.
     */
    INSTANCE;

    @Override
    public Action visitMember() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }

    @Override
    public Action visitWaitingList() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }

    @Override
    public Action visitAttending() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }

    @Override
    public Action visitMaybeAttending() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }

    @Override
    public Action visitNotAttending() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }
}
