/*
 * Enumerates the rights that take no parameter. Each constant overrides accept to call its own
 * visitor method, so a Right.Visitor handles every static right without a switch. As both Right
 * and AuthorityCreator, a constant is its own creator: create returns the constant itself, and
 * getName and getNameAndParam use the enum name with a null parameter. A new constant needs its
 * own accept body, a matching method on Right.Visitor and a forwarding override in
 * DefaultRightVisitor.
 */
package de.braretix.onx.container.shared.model.right;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The rights without parameter. Each is its own creator: the configuration names it alone.
 */
public enum StaticRight implements Right, AuthorityCreator {
    /**
     * The pairing of constant and visit method is written out per constant, not derived from the
     * name. For example, ENTITY_READ.accept(v) returns v.visitEntityRead().
     * DBPrivacyType.VISIBILITY grants this right.
     */
    ENTITY_READ {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityRead();
        }
    },
    /**
     * Granted through the DBPrivacyType.ENTITY_EDIT setting.
     */
    ENTITY_EDIT {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityEdit();
        }
    },
    ENTITY_WRITE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityWrite();
        }
    },
    /**
     * Granted through the DBPrivacyType.INVITING setting.
     */
    INVITE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitInvite();
        }
    },
    /**
     * Granted through the DBPrivacyType.MODIFY_TITLE setting.
     */
    ENTITY_MODIFY_TITLE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityModifyTitle();
        }
    },
    /**
     * Granted through the DBPrivacyType.JOINING setting.
     */
    JOIN {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitJoin();
        }
    },
    /**
     * Granted through the DBPrivacyType.JOIN_REQUEST setting.
     */
    JOIN_REQUEST {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitJoinRequest();
        }
    },
    REMOVE_JOIN_REQUEST {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitRemoveJoinRequest();
        }
    },
    ENTITY_ACCEPT_INVITE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityAcceptInvite();
        }
    },
    ENTITY_DELETE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityDelete();
        }
    },
    ENTITY_DELETE_REQUEST {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityDeleteRequest();
        }
    },
    ENTITY_LEAVE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityLeave();
        }
    },
    /**
     * Granted through the DBPrivacyType.NEWSLETTER setting.
     */
    ENTITY_SEND_NEWSLETTER {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntitySendNewsletter();
        }
    },
    ENTITY_WRITE_INVITE_OPTIONS {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityWriteInviteOptions();
        }
    },
    INVITE_ENTITY_MEMBERS {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitInviteEntityMembers();
        }
    },
    ENTITY_RECOMMEND_TO_MEMBERS {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitEntityRecommendToMembers();
        }
    },
    PERSON_ADD_CONTACT {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitPersonAddContact();
        }
    },
    PERSON_REMOVE_CONTACT {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitPersonRemoveContact();
        }
    },
    PERSON_REMOVE_INVITATION {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitPersonRemoveInvitation();
        }
    },
    PERSON_SEND_MESSAGE {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitPersonSendMessage();
        }
    },
    SURVEY_READ_RESULT {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitSurveyReadResult();
        }
    },
    SURVEY_UPDATE_ANSWER {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitSurveyUpdateAnswer();
        }
    },
    MULTI_WIKI_VERSION_READ {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitMultiWikiVersionRead();
        }
    },
    MULTI_WIKI_VERSION_SECTION_READ {
        @Override
        public <T> T accept(@Nonnull final Right.Visitor<T> visitor) {
            return visitor.visitMultiWikiVersionSectionRead();
        }
    };

    /**
     * Maps a constant to its enum name and null to null, so a mapped collection can contain nulls.
     */
    public static final Function<StaticRight, String> TO_NAME = new Function<StaticRight, String>() {
        @Override
        public String apply(@Nullable final StaticRight input) {
            return input != null ? input.getName() : null;
        }
    };

    @Override
    @Nonnull
    public String getName() {
        // Returns the enum constant name, so renaming a constant changes the name the
        // configuration must use for it.
        return name();
    }

    @Override
    @Nonnull
    public NameAndParam getNameAndParam() {
        // The null parameter marks the right as static, whereas DynamicRight always fills the
        // parameter.
        return new NameAndParam(name(), null);
    }

    /**
     * A static right takes no parameter; the parameter is ignored.
     */
    @Override
    @Nonnull
    public StaticRight create(@Nullable final String param) {
        // Returns the receiver whatever the argument, e.g. JOIN.create("x") and JOIN.create(null)
        // both return JOIN, whereas DynamicRightCreator.create throws on null.
        return this;
    }
}
