package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for all roles, which are themselves {@link Authority}s.
 */
public interface Role extends Authority, AuthorityCreator {

    /**
     * A {@link Function} that transforms a {@link Role} to its name.
     */
    Function<Role, String> TO_NAME = new NullPermeableFunction<Role, String>() {

        // Only applySafe is overridden. Null handling is left to NullPermeableFunction.
        @Override
        protected String applySafe(final Role input) {
            return input.getName();
        }
    };

    /**
     * A Visitor design-pattern interface for the different types of {@link Role}
     *
     * @param <T> The return type of the visitor
     */
    @ParametersAreNonnullByDefault
    public interface RoleVisitor<T> {
        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#ALL}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitAll(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#LOGGED_IN}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitLoggedIn(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#ENTITY_MEMBER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityMember(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_MEMBER_OF_PARENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityMemberOfParent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_ADMIN_OF_PARENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityAdminOfParent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link
         * StaticRoleType#ENTITY_HAS_REJECTED}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityHasRejected(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link
         * StaticRoleType#ENTITY_HAS_SENT_JOIN_REQUEST}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityHasSentJoinRequest(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#ENTITY_UNDECIDED}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityUndecided(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_HAS_INVITATION}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityHasInvitation(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link
         * StaticRoleType#COADMIN_ADITOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitCoAdmin(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link
         * StaticRoleType#ADMIN_ADITOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitAdmin(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link
         * StaticRoleType#SURVEY_PARTICIPANT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitSurveyParticipant(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#PROFILE_OWNER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitProfileOwner(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#PERSON_FRIEND}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitPersonFriend(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#PERSON_HAS_INVITED}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitPersonHasInvited(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#PERSON_HAS_INVITATION}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitPersonHasInvitation(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#PERSON_MEMBER_OF_SAME_ENTITY}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitPersonMemberOfSameEntity(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_VERSION_REVIEWER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityVersionReviewer(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type {@link StaticRoleType#UNSUBSCRIBER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitUnsubscriber(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_ADMIN}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityAdmin(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_COADMIN}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitEntityCoAdmin(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#WORKSTREAM_MESSAGE_AUTHOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitWorkstreamMessageAuthor(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#WIKI_VERSION_AUTHOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitWikiVersionAuthor(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#WIKI_BACKUP_AUTHOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitWikiBackupAuthor(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#SURVEY_OWNER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull T visitSurveyOwner(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#COMMENT_AUTHOR}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitCommentAuthor(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ALBUM_IMAGE_OWNER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitAlbumImageOwner(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ALBUM_OWNER}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitAlbumOwner(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#HAS_NO_EVENT_STATUS}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitHasNoEventStatus(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#IS_ATTENDING_THE_EVENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitIsAttendingTheEvent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#IS_NOT_ATTENDING_THE_EVENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitIsNotAttendingTheEvent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#IS_MAYBE_ATTENDING_THE_EVENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitIsMaybeAttendingTheEvent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#IS_ONWAITINGLIST_FOR_EVENT}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitIsOnWaitinglistForEvent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#IS_INVITED_TO_EVENT}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitIsInvitedToEvent(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#HAS_REJECTED_THE_EVENT_INVITATION}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitHasRejectedTheEventInvitation(StaticRole role);

        /**
         * Visits a {@link StaticRole} of the type
         * {@link StaticRoleType#ENTITY_ASSIGNEE}
         *
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitEntityAssignee(StaticRole role);

        /**
         * Visits a {@link StaticPermissionRole}
         * @param role
         *          The role that should be visited
         * @return The result of the visit.
         */
        @Nonnull
        T visitPermissionRole(StaticPermissionRole role);
    }

    /**
     * A Default Visitor for {@link Role} that has an implementation
     * for each of the visit methods that just calls visitDefault.
     *
     * @param <T>
     *          The type of the return type of the visits
     */
    @ParametersAreNonnullByDefault
    public abstract class DefaultRoleVisitor<T> implements RoleVisitor<T> {

        /**
         * Every visit method in this class forwards to visitDefault. Subclasses override only the
         * role types they treat specially, and all others share one result.
         */
        @Override
        public T visitAll(final StaticRole role) {
            // The role passes through unchanged, so visitDefault can still inspect which static
            // role it received.
            return visitDefault(role);
        }

        @Override
        public T visitLoggedIn(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityMember(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityMemberOfParent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityHasRejected(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityHasSentJoinRequest(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityUndecided(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityHasInvitation(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitCoAdmin(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitAdmin(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitSurveyParticipant(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitProfileOwner(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitPersonFriend(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitPersonHasInvited(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitPersonHasInvitation(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitPersonMemberOfSameEntity(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityVersionReviewer(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitUnsubscriber(final StaticRole role) {
            return visitDefault(role);
        }

        /**
         * This method is placed out of the interface's order, but it still forwards to
         * visitDefault like the others.
         */
        @Override
        public T visitEntityAdminOfParent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityAdmin(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityCoAdmin(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitWorkstreamMessageAuthor(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitWikiVersionAuthor(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitWikiBackupAuthor(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitSurveyOwner(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitCommentAuthor(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitAlbumImageOwner(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitAlbumOwner(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitHasNoEventStatus(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitIsAttendingTheEvent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitIsNotAttendingTheEvent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitIsMaybeAttendingTheEvent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitIsOnWaitinglistForEvent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitIsInvitedToEvent(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitHasRejectedTheEventInvitation(final StaticRole role) {
            return visitDefault(role);
        }

        @Override
        public T visitEntityAssignee(final StaticRole role) {
            return visitDefault(role);
        }

        /**
         * The permission role is passed to visitDefault, which takes a StaticRole. This only
         * compiles because StaticPermissionRole is assignable to StaticRole, so visitDefault must
         * handle it too unless this method is overridden.
         */
        @Override
        public T visitPermissionRole(final StaticPermissionRole role) {
            // Subclasses that need to tell permission roles apart from static roles must override
            // this method. visitDefault gets no separate signal for them.
            return visitDefault(role);
        }

        /**
         * The default visiting method that is called if no more specific
         * visit method is implemented.
         *
         * @param role
         *          The role that was visited
         * @return The result of the visit
         */
        @Nonnull
        protected abstract T visitDefault(StaticRole role);
    }
}
