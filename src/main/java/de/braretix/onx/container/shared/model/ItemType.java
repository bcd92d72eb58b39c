/*
 * Enumerates the item kinds and turns each constant into a call on one ItemTypeVisitor method, so
 * callers get a typed result for each kind. Each constant overrides the abstract accept with a
 * single call to its visitor method and returns that result unchanged. A static name index built
 * from all constants backs the lookup by name, which gives null for an unmatched name. Adding a
 * constant needs its own accept body, and a new visitor method must then be supplied by every
 * visitor implementation.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The types of items, each dispatching to its own method of an {@link ItemTypeVisitor}.
 */
public enum ItemType implements Type {
    /**
     * Every constant follows this shape: one call to its own visitor method, with the result
     * passed straight back. The compiler rejects a constant that leaves out accept, because the
     * method is abstract.
     */
    ENTITY {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitEntity();
        }
    },

    /**
     * The constant name and the visitor method differ here: POST dispatches to visitNewsPost, so
     * search for the visitor name when tracing how this type is handled.
     */
    POST {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitNewsPost();
        }
    },

    PSEUDO_ENTITY {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitPseudoEntity();
        }
    },

    ALBUM {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitAlbum();
        }
    },

    ALBUM_IMAGE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitAlbumImage();
        }
    },

    WIKI_EDITOR {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitWikiEditor();
        }
    },

    WIKI_VERSION {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitWikiVersion();
        }
    },

    WIKI_BACKUP {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitWikiBackup();
        }
    },

    COMMENT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitComment();
        }
    },

    SURVEY {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitSurvey();
        }
    },

    PROFILE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitProfile();
        }
    },

    STARTPAGE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitStartpage();
        }
    },
    FEED {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitFeed();
        }
    },

    WORKSTREAM_MESSAGE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitWorkstreamMessage();
        }
    },

    RAW_EDITOR {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitRawEditor();
        }
    },

    MULTI_WIKI {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitMultiWiki();
        }
    },

    MULTI_WIKI_VERSION {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitMultiWikiVersion();
        }
    },

    /**
     * MULTI_WIKI_SECTION dispatches to visitMultiWikiSegment, not to a method named after
     * sections.
     */
    MULTI_WIKI_SECTION {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitMultiWikiSegment();
        }
    },

    ENTITY_VERSION {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitEntityVersion();
        }
    },

    LINK {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitLink();
        }
    },

    CHAT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitChat();
        }
    },

    /** A DriveDocument. */
    DRIVE_DOCUMENT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitDriveDocument();
        }
    },

    /** A temporary DriveDocument. */
    DRIVE_TEMP_DOCUMENT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitDriveTempDocument();
        }
    },

    /**
     * SHARE lands in visitDriveShare, which groups it with the drive document methods on the
     * visitor.
     */
    SHARE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitDriveShare();
        }
    },

    TENANT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitTenant();
        }
    },

    /**
     * The three WIKI_ constants map to the shorter visitWiki, visitChapter and visitArticle. These
     * are separate from visitWikiEditor, visitWikiVersion and visitWikiBackup, used by the earlier
     * WIKI_ constants.
     */
    WIKI_WIKI {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitWiki();
        }
    },
    WIKI_CHAPTER {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitChapter();
        }
    },
    WIKI_ARTICLE {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitArticle();
        }
    },

    /**
     * CHANNEL dispatches to visitNewsChannel, and the semicolon after its body ends the constant
     * list.
     */
    CHANNEL {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitNewsChannel();
        }
    };

    /**
     * Enum constants are initialized before other static fields, so values() already holds every
     * constant when this index is built. It is built once and shared by all lookups.
     */
    private static final ImmutableMap<String, ItemType> BY_NAME_MAP =
            Enums2.index(ItemType.values());

    /**
     * Declared abstract so every constant must supply its own body. The result must be non-null,
     * matching the annotations on the visitor methods.
     */
    @Nonnull
    public abstract <T> T accept(@Nonnull ItemTypeVisitor<T> v);

    /**
     * Returns the map entry for the name, or null when nothing matches, so callers must check the
     * result before use.
     */
    @CheckForNull
    public static ItemType getItemTypeByName(@Nullable String name) {
        return BY_NAME_MAP.get(name);
    }

}
