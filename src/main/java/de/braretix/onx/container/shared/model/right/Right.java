package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * A right on an item that the configuration grants to roles through privacy options: a
 * {@link StaticRight} or a {@link DynamicRight} with a parameter.
 */
public interface Right extends Authority {

    <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * Visitor over the rights, one method per static right.
     *
     * @see DefaultRightVisitor
     */
    interface Visitor<T> {

        /**
         * One method per StaticRight constant, each called only from that constant's accept. A new
         * static right needs a method here, a default in DefaultRightVisitor and its own accept.
         */
        T visitEntityRead();

        T visitEntityEdit();

        T visitEntityWrite();

        T visitInvite();

        T visitEntityModifyTitle();

        T visitJoin();

        T visitJoinRequest();

        T visitRemoveJoinRequest();

        T visitEntityAcceptInvite();

        T visitEntityDelete();

        T visitEntityDeleteRequest();

        T visitEntityLeave();

        T visitEntitySendNewsletter();

        T visitEntityWriteInviteOptions();

        T visitInviteEntityMembers();

        T visitEntityRecommendToMembers();

        T visitPersonAddContact();

        T visitPersonRemoveContact();

        T visitPersonRemoveInvitation();

        T visitPersonSendMessage();

        T visitSurveyReadResult();

        T visitSurveyUpdateAnswer();

        T visitMultiWikiVersionRead();

        T visitMultiWikiVersionSectionRead();

        /**
         * The right to make an entity of the given type a child of the entity.
         */
        T visitEntityChangeParent(@Nonnull EntityType childType);
    }
}
