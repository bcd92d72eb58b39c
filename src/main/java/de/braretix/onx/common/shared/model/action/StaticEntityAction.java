/*
 * Lists the actions that can be performed on an entity as constants of the Action contract, each
 * marked as a read action or not. Only ENTITY_READ_DETAILS and ENTITY_READ_PRIVATE pass true;
 * every other constant goes through the no-argument constructor, which passes false.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

/**
 * The actions on entities.
 */
public enum StaticEntityAction implements Action<ComponentType> {
    ENTITY_ACCEPT_INVITE,
    ENTITY_ARCHIVE,
    ENTITY_BECOME_VERSION_AUTHOR,
    ENTITY_BECOME_VERSION_REVIEWER,
    ENTITY_DELETE,
    ENTITY_DELETE_COADMIN,
    ENTITY_ENABLE_COMPONENTS,
    ENTITY_EXPORT_MEMBERS,
    ENTITY_INVITE,
    ENTITY_JOIN,
    ENTITY_JOIN_REQUEST,
    ENTITY_LEAVE,
    ENTITY_MAKE_ADMIN,
    ENTITY_MAKE_COADMIN,
    ENTITY_MANAGE_MEMBER,
    ENTITY_MEMBER_ADD_TO_INVITEE_LIST,
    ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST,
    ENTITY_MODIFY,
    ENTITY_MODIFY_TAB_SETTINGS,
    ENTITY_MODIFY_TITLE,
    ENTITY_MOVE_COMPONENTS,
    ENTITY_READ_DETAILS(true),
    ENTITY_READ_PRIVATE(true),
    ENTITY_RECOMMEND,
    ENTITY_RECOMMEND_AS_TASK,
    ENTITY_REMOVE_JOIN_REQUEST,
    ENTITY_SELECT_HTML_CONTENT,
    ENTITY_SEND_FEEDBACK,
    ENTITY_SEND_NEWSLETTER,
    ENTITY_VERSION_DELETE_VERSION,
    ENTITY_VERSION_EDIT_DRAFT,
    ENTITY_VERSION_REVIEW,
    EVENT_ATTEND,
    EVENT_DONT_ATTEND,
    EVENT_INVITE,
    EVENT_MAYBE_ATTEND;

    /**
     * Set once per constant by the constructor and returned by isReadAction.
     */
    private final boolean _readAction;

    /**
     * Chains to the flag constructor with false, so a constant declared without an argument never
     * counts as a read action.
     */
    private StaticEntityAction() {
        this(false);
    }

    private StaticEntityAction(final boolean readAction) {
        _readAction = readAction;
    }

    /**
     * Entity actions belong to no component.
     */
    @Override
    public ComponentType getComponentType() {
        return null;
    }

    @Override
    public boolean isReadAction() {
        return _readAction;
    }

    /**
     * Returns the enum constant name, so renaming a constant changes the name callers receive.
     */
    @Override
    public String getName() {
        return name();
    }
}
