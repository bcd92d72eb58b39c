/*
 * Defines the fixed, parameterless authorization roles; each is a singleton constant that
 * dispatches to its own RoleVisitor method through accept. Each constant also holds a
 * boolean-expression variable named after itself and that variable's negation, built once when the
 * enum loads and handed out by expr and notExpr. Because these roles take no parameter,
 * getNameAndParam pairs the role with null, and create ignores its argument and returns the
 * constant itself.
 */
package de.braretix.onx.authorization.business;

import static de.braretix.onx.common.business.configfile.boolexpr.BoolExpr.not;
import static de.braretix.onx.common.business.configfile.boolexpr.BoolExpr.var;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role.RoleVisitor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

@SuppressFBWarnings(value = {"SE_BAD_FIELD", "SE_BAD_FIELD_STORE"}, justification = "members of enums aren't serialized")
public enum StaticPredefinedRole implements StaticRole {
    // Every constant supplies its own accept body, which makes each one an anonymous subclass, so
    // compare roles by identity or getDeclaringClass rather than getClass.
    ALL {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            // The visitor picks the behaviour per role: ALL goes to visitAll, so a new constant
            // needs its own RoleVisitor method and an override here that calls it.
            return visitor.visitAll(this);
        }
    },
    LOGGED_IN {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitLoggedIn(this);
        }
    },
    ENTITY_MEMBER {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityMember(this);
        }

    },
    ENTITY_MEMBER_OF_PARENT {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityMemberOfParent(this);
        }

    },
    ENTITY_ADMIN_OF_PARENT {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityAdminOfParent(this);
        }

    },
    ENTITY_HAS_REJECTED {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityHasRejected(this);
        }
    },
    ENTITY_HAS_SEND_JOINREQUEST {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            // The visitor method is spelled visitEntityHasSentJoinRequest while the constant reads
            // ENTITY_HAS_SEND_JOINREQUEST; search by the method name when tracing this role.
            return visitor.visitEntityHasSentJoinRequest(this);
        }
    },
    ENTITY_UNDECIDED {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityUndecided(this);
        }
    },
    ENTITY_HAS_INVITATION {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityHasInvitation(this);
        }
    },
    CO_ADMIN {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitCoAdmin(this);
        }
    },
    ADMIN {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitAdmin(this);
        }
    },
    ENTITY_ADMIN {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitEntityAdmin(this);
        }
    },
    SURVEY_PARTICIPANT {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitSurveyParticipant(this);
        }
    },
    EVENT_HAS_NO_STATUS {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            // Event roles map to visitor methods with a different word order, e.g.
            // EVENT_HAS_NO_STATUS to visitHasNoEventStatus and EVENT_IS_ATTENDING to
            // visitIsAttendingTheEvent.
            return visitor.visitHasNoEventStatus(this);
        }
    },
    EVENT_IS_ATTENDING {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitIsAttendingTheEvent(this);
        }
    },
    EVENT_IS_NOT_ATTENDING {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitIsNotAttendingTheEvent(this);
        }
    },
    EVENT_IS_MAYBE_ATTENDING {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitIsMaybeAttendingTheEvent(this);
        }
    },
    EVENT_IS_ON_WAITINGLIST {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitIsOnWaitinglistForEvent(this);
        }
    },
    EVENT_IS_INVITED {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitIsInvitedToEvent(this);
        }
    },
    EVENT_HAS_REJECTED_INVITATION {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitHasRejectedTheEventInvitation(this);
        }
    },
    PROFILE_OWNER {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitProfileOwner(this);
        }
    },
    PERSON_FRIEND {
        @Override
        public <T> T accept(final RoleVisitor<T> visitor) {
            return visitor.visitPersonFriend(this);
        }
    },
    PERSON_HAS_INVITED {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitPersonHasInvited(this);
        }
    },
    PERSON_HAS_INVITATION {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitPersonHasInvitation(this);
        }
    },
    PERSON_MEMBER_OF_SAME_ENTITY {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitPersonMemberOfSameEntity(this);
        }
    },
    ENTITY_VERSION_REVIEWER {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitEntityVersionReviewer(this);
        }
    },
    UNSUBSCRIBER {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitUnsubscriber(this);
        }
    },
    ENTITY_CO_ADMIN {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            // ENTITY_CO_ADMIN is a separate role from CO_ADMIN and reaches visitEntityCoAdmin, not
            // visitCoAdmin.
            return visitor.visitEntityCoAdmin(this);
        }
    },
    WORKSTREAM_MESSAGE_AUTHOR {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitWorkstreamMessageAuthor(this);
        }
    },
    WIKI_VERSION_AUTHOR {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitWikiVersionAuthor(this);
        }
    },
    WIKI_BACKUP_AUTHOR {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitWikiBackupAuthor(this);
        }
    },
    SURVEY_OWNER {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitSurveyOwner(this);
        }
    },
    COMMENT_AUTHOR {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitCommentAuthor(this);
        }
    },
    ALBUM_IMAGE_OWNER {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitAlbumImageOwner(this);
        }
    },
    ALBUM_OWNER {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            return visitor.visitAlbumOwner(this);
        }
    },
    ENTITY_ASSIGNEE {
        @Override
        public <T> T accept(RoleVisitor<T> visitor) {
            // The semicolon after this body ends the constant list; the fields and methods below
            // are shared by all constants.
            return visitor.visitEntityAssignee(this);
        }
    };

    // Instance initialisers run in each constant's constructor, where name() is already set, so
    // ALL gets the variable "ALL".
    private final BoolExpr _boolExpr = var(name());
    // This line must stay below _boolExpr because fields initialise in declaration order; moving
    // it up would pass a not-yet-set null to not().
    private final BoolExpr _notExpr = not(_boolExpr);

    @Override
    public NameAndParam getNameAndParam() {
        // Static roles carry no parameter, so the pair holds the role itself and null.
        return new NameAndParam(this, null);
    }

    @Nonnull
    public BoolExpr expr() {
        // Each call returns the same expression object rather than building a new one.
        return _boolExpr;
    }

    @Nonnull
    public BoolExpr notExpr() {
        // The negation of expr(), created once alongside it.
        return _notExpr;
    }

    @Override
    public String getName() {
        // Returns the constant name, e.g. "PROFILE_OWNER", which is also the expression variable
        // name.
        return name();
    }

    @Override
    public StaticRole create(String param) {
        return this;
    }
}
