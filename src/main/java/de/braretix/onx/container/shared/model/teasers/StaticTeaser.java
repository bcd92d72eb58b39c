package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

/**
 * The teaser types without settings.
 */
public enum StaticTeaser implements TeaserType {
    /** An icon with the name of the entity. */
    ICON_WITH_ENTITY_NAME {
        // Each constant calls its own visitor method; a constant calling another one would be
        // shown as that other type by every visitor. MemoTeaser has no constant here because it
        // carries settings and is visited with itself.
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitIconWithEntityName();
        }
    },

    /** An icon with the name and the teaser text. */
    ICON_WITH_TEASER_TEXT {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitIconWithTeaserText();
        }
    },

    /** The first entity large as news, the others in a line. */
    NEWS_TEASER {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitNewsTeaser();
        }
    },

    /** As NEWS_TEASER, with the teaser text. */
    NEWS_TEASER_WITH_TEASER_TEXT {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitNewsTeaserWithTeaserText();
        }
    },

    /** One line with the name. */
    ONE_LINE_ENTITY_NAME {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitOneLineEntityName();
        }
    },

    /** As a search result, with the teaser text. */
    SEARCH_RESULT_WITH_TEASER_TEXT {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitSearchResultWithTeaserText();
        }
    },

    /** A slideshow of the slideshow images. */
    SLIDESHOW_TEASER {
        @Override
        public <T> T accept(@Nonnull final TeaserTypeVisitor<T> visitor) {
            return visitor.visitSlideshowTeaser();
        }
    };
}
