/*
 * Lists every kind of workstream message and lets callers branch on a type through
 * WorkstreamMessageTypeVisitor instead of a switch. Each constant carries its own Acceptor that
 * calls the matching visitor method, and accept delegates to that Acceptor and returns the
 * visitor's result. Each constant also acts as a filter matching only itself, sharing
 * WorkstreamFilterMessageType with the grouped filter types. supportedValues offers every constant
 * except DOCUMENT_COMMENT.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "members of enums aren't serialized")
public enum WorkstreamMessageType implements WorkstreamFilterMessageType {
    ENTITY_CREATED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitEntityCreated();
        }
    }),
    ENTITY_NEW_MEMBERSHIP(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitEntityNewMembership();
        }
    }),
    ENTITY_DESCRIPTION_UPDATED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitEntityDescriptionUpdated();
        }
    }),
    MICROBLOG_POSTING(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitMicroblogPosting();
        }
    }),
    ALBUM_CREATED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitAlbumCreated();
        }
    }),
    ALBUM_IMAGE_CREATED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitAlbumImageCreated();
        }
    }),
    ALBUM_IMAGE_COMMENTED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitAlbumImageCommented();
        }
    }),
    WIKI_VERSION_CREATED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitWikiVersionCreated();
        }
    }),
    DRIVE_DOCUMENT_NEW_VERSION(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitDriveDocumentNewVersion();
        }
    }),
    DRIVE_DOCUMENT_COMMENT(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitDriveDocumentComment();
        }
    }),

    /**
     * @deprecated Not supported anymore.
     */
    @Deprecated
    DOCUMENT_COMMENT(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            // Routes to visitUnsupportedType, so visitors need no case of their own for this
            // constant.
            return visitor.visitUnsupportedType();
        }
    }),
    ENTITY_VERSION_PUBLISHED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitEntityVersionPublished();
        }
    }),
    ENTITY_PARENTS_CHANGED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitEntityParentsChanged();
        }
    }),
    SURVEY_PUBLISHED(new Acceptor() {
        @Override
        public <T> T accept(WorkstreamMessageTypeVisitor<T> visitor) {
            return visitor.visitSurveyPublished();
        }
    }),
    ;

    /**
     * Per-constant strategy behind accept. Each constant supplies one, so the mapping from
     * constant to visitor method sits beside the constant itself.
     */
    private interface Acceptor {

        @Nonnull
        <T> T accept(@Nonnull WorkstreamMessageTypeVisitor<T> visitor);

    }

    private static final ImmutableSet<WorkstreamMessageType> SUPPORTED_TYPES;

    static {
        // Runs in the static block after all constants exist, so values() is complete.
        // FluentIterable.toSet keeps declaration order, giving every constant except
        // DOCUMENT_COMMENT in that order.
        SUPPORTED_TYPES = FluentIterable.from(WorkstreamMessageType.values()).filter(new Predicate<WorkstreamMessageType>() {
            @Override
            public boolean apply(WorkstreamMessageType input) {
                return input != DOCUMENT_COMMENT;
            }
        }).toSet();
    }

    /**
     * Singleton set holding this constant, so a single type filters for exactly itself through
     * getMessageTypes. It is built once per constant rather than on every call.
     */
    private final ImmutableSet<WorkstreamMessageType> _messageTypes = ImmutableSet.of(this);

    private final Acceptor _acceptor;

    private WorkstreamMessageType(@Nonnull Acceptor acceptor) {
        _acceptor = acceptor;
    }

    @Nonnull
    public static ImmutableSet<WorkstreamMessageType> supportedValues() {
        return SUPPORTED_TYPES;
    }

    /**
     * Returns whatever the visitor method chosen by this constant's Acceptor returns; for example,
     * SURVEY_PUBLISHED yields the result of visitSurveyPublished().
     */
    @Nonnull
    public <T> T accept(@Nonnull WorkstreamMessageTypeVisitor<T> visitor) {
        return _acceptor.accept(visitor);
    }

    @Override
    public ImmutableSet<WorkstreamMessageType> getMessageTypes() {
        return _messageTypes;
    }

}
