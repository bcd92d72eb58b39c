/*
 * Lists the kinds of queue rows and lets code branch on them through UpdateEventTypeVisitor. Every
 * constant overrides the abstract accept to call its own visitor method, so a new constant does
 * not compile without an accept body, and a new visitor method must be handled by every
 * implementation. The javadoc says rows store the type by name, so renaming a constant would make
 * it stop matching rows that already exist.
 */
package de.braretix.onx.events.shared.server.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Type of a row in the update event queue; stored by name.
 */
@ParametersAreNonnullByDefault
public enum UpdateEventType {
    ENTITY_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityUpdated();
        }
    },
    ENTITY_VISIBILITIES_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityVisibilities();
        }
    },
    ENTITY_PARENT_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityParent();
        }
    },
    ENTITY_NAME_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityName();
        }
    },
    ENTITY_MEMBERSHIP_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityMember();
        }
    },
    ENTITY_ADMIN_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityAdmin();
        }
    },
    ENTITY_VERSION_PUBLISHED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityVersionPublished();
        }
    },
    /**
     * Dispatches to visitEntityVersionArchived; the constant's name and the visitor method's name
     * differ.
     */
    ENTITY_ARCHIVED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityVersionArchived();
        }
    },
    ENTITY_VERSION_STATUS_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityVersionStatusUpdated();
        }
    },
    ENTITY_MODIFY_DATE_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitEntityModifyDateUpdated();
        }
    },
    /**
     * Profile types: the visitor methods receive no item ids, which reach processors separately,
     * as in UpdateEventProcessor.processEventsOfType(type, itemIds).
     */
    PROFILE_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitProfile();
        }
    },
    PROFILE_VISIBILITIES_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitProfileVisibilities();
        }
    },
    PROFILE_CONTACT_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitProfileContact();
        }
    },
    PROFILE_MODIFY_DATE_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            // Calls visitProfileMofifyDateUpdate, spelled as in the visitor; renaming it means
            // changing both the visitor and this call.
            return visitor.visitProfileMofifyDateUpdate();
        }
    },
    WORKSTREAM_UPDATED {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitWorkstream();
        }
    },
    COMMENT_PARENT_UPDATE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitCommentParentUpdate();
        }
    },
    SUBSCRIBER_UPDATE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitSubscriberUpdate();
        }
    },
    /**
     * UpdateEventVisitor has no method for this or the following three conversation and chat
     * types; only UpdateEventTypeVisitor covers them.
     */
    CONVERSATION_CREATE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitConversationCreate();
        }
    },
    CONVERSATION_UPDATE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitConversationUpdate();
        }
    },
    CONVERSATION_DELETE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitConversationDelete();
        }
    },
    CHAT_MESSAGE_UPDATE {
        @Override
        public <R> R accept(final UpdateEventTypeVisitor<R> visitor) {
            return visitor.visitChatMessageUpdate();
        }
    };

    /**
     * Whatever R the visitor returns passes through unchanged: an UpdateEventTypeVisitor<String>
     * yields the string its chosen method returns.
     */
    public abstract <R> R accept(UpdateEventTypeVisitor<R> visitor);
}
