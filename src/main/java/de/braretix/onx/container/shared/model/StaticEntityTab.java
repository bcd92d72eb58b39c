/*
 * Lists the fixed entity tabs and maps each one to a single EntityTabVisitor method through its
 * accept override, so tab-specific behavior lives in the visitor implementations. The name each
 * tab reports is its declared constant name.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The fixed set of entity tabs.
 */
public enum StaticEntityTab implements EntityTab {

    DASHBOARD {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitDashboard();
        }
    },
    INFORMATION {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitInformation();
        }
    },
    MEMBER {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitMember();
        }
    },
    /**
     * The type parameter is named R here instead of T, but the signature and behavior match the
     * other constants.
     */
    HIERARCHY {
        @Override
        public <R> R accept(@Nonnull EntityTabVisitor<R> visitor) {
            return visitor.visitHierarchy();
        }
    },
    ARCHIVEDCONTENT {
        @Override
        public <R> R accept(@Nonnull EntityTabVisitor<R> visitor) {
            return visitor.visitArchivedContent();
        }
    },
    /**
     * ALBUMS dispatches to visitPictures, so handling for this tab is found under that visitor
     * method.
     */
    ALBUMS {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitPictures();
        }
    },
    SURVEYS {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitSurveys();
        }
    },
    DOCUMENTS {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitDocuments();
        }
    },

    /** A separator between other tabs. */
    SEPARATOR {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitSeparator();
        }
    },
    PRINTPREVIEW {
        @Override
        public <T> T accept(@Nonnull EntityTabVisitor<T> visitor) {
            return visitor.visitPrintPreview();
        }
    };

    /**
     * Returns name(), the declared constant name such as DASHBOARD, so renaming a constant changes
     * the value this method reports.
     */
    @Nonnull
    @Override
    public String getName() {
        return name();
    }

}
