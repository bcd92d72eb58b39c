/*
 * Lets a visitor handle only some rights: every visit method forwards to visitDefault with the
 * Right it stands for, and subclasses override the visits they care about. Static visits pass the
 * StaticRight constant whose accept calls them. The parameterised change-parent visit has no
 * constant, so it builds a new DynamicRight from the child type through Rights.entityChangeParent.
 */
package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * A {@link Right.Visitor} that answers {@link #visitDefault(Right)} for every right it does not
 * override.
 */
public abstract class DefaultRightVisitor<T> implements Right.Visitor<T> {

    /**
     * Receives the right being visited, never null; its result is what every visit method not
     * overridden by a subclass returns.
     */
    protected abstract T visitDefault(@Nonnull Right right);

    @Override
    public T visitEntityRead() {
        // Each static visit passes the constant whose accept leads here, e.g.
        // ENTITY_READ.accept(v) calls visitEntityRead, which calls visitDefault(ENTITY_READ).
        return visitDefault(StaticRight.ENTITY_READ);
    }

    @Override
    public T visitEntityEdit() {
        return visitDefault(StaticRight.ENTITY_EDIT);
    }

    @Override
    public T visitEntityWrite() {
        return visitDefault(StaticRight.ENTITY_WRITE);
    }

    @Override
    public T visitInvite() {
        return visitDefault(StaticRight.INVITE);
    }

    @Override
    public T visitEntityModifyTitle() {
        return visitDefault(StaticRight.ENTITY_MODIFY_TITLE);
    }

    @Override
    public T visitJoin() {
        return visitDefault(StaticRight.JOIN);
    }

    @Override
    public T visitJoinRequest() {
        return visitDefault(StaticRight.JOIN_REQUEST);
    }

    @Override
    public T visitRemoveJoinRequest() {
        return visitDefault(StaticRight.REMOVE_JOIN_REQUEST);
    }

    @Override
    public T visitEntityAcceptInvite() {
        return visitDefault(StaticRight.ENTITY_ACCEPT_INVITE);
    }

    @Override
    public T visitEntityDelete() {
        return visitDefault(StaticRight.ENTITY_DELETE);
    }

    @Override
    public T visitEntityDeleteRequest() {
        return visitDefault(StaticRight.ENTITY_DELETE_REQUEST);
    }

    @Override
    public T visitEntityLeave() {
        return visitDefault(StaticRight.ENTITY_LEAVE);
    }

    @Override
    public T visitEntitySendNewsletter() {
        return visitDefault(StaticRight.ENTITY_SEND_NEWSLETTER);
    }

    @Override
    public T visitEntityWriteInviteOptions() {
        return visitDefault(StaticRight.ENTITY_WRITE_INVITE_OPTIONS);
    }

    @Override
    public T visitInviteEntityMembers() {
        return visitDefault(StaticRight.INVITE_ENTITY_MEMBERS);
    }

    @Override
    public T visitEntityRecommendToMembers() {
        return visitDefault(StaticRight.ENTITY_RECOMMEND_TO_MEMBERS);
    }

    /**
     * The person, survey and wiki rights forward in the same one-to-one way as the entity rights
     * above.
     */
    @Override
    public T visitPersonAddContact() {
        return visitDefault(StaticRight.PERSON_ADD_CONTACT);
    }

    @Override
    public T visitPersonRemoveContact() {
        return visitDefault(StaticRight.PERSON_REMOVE_CONTACT);
    }

    @Override
    public T visitPersonRemoveInvitation() {
        return visitDefault(StaticRight.PERSON_REMOVE_INVITATION);
    }

    @Override
    public T visitPersonSendMessage() {
        return visitDefault(StaticRight.PERSON_SEND_MESSAGE);
    }

    @Override
    public T visitSurveyReadResult() {
        return visitDefault(StaticRight.SURVEY_READ_RESULT);
    }

    @Override
    public T visitSurveyUpdateAnswer() {
        return visitDefault(StaticRight.SURVEY_UPDATE_ANSWER);
    }

    @Override
    public T visitMultiWikiVersionRead() {
        return visitDefault(StaticRight.MULTI_WIKI_VERSION_READ);
    }

    @Override
    public T visitMultiWikiVersionSectionRead() {
        return visitDefault(StaticRight.MULTI_WIKI_VERSION_SECTION_READ);
    }

    @Override
    public T visitEntityChangeParent(@Nonnull final EntityType childType) {
        // A new DynamicRight is built on every call via the creator's create with
        // childType.getName(); EntityType.valueOf there throws IllegalArgumentException if that
        // name is not a constant name.
        return visitDefault(Rights.entityChangeParent(childType));
    }
}
