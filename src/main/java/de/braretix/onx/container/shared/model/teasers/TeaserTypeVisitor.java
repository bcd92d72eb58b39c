/*
 * Declares one callback per teaser kind, so callers branch on a TeaserType by double dispatch
 * through its accept method. Only the memo teaser callback receives the teaser object; the others
 * take no argument. The nested default visitor routes every callback to one abstract fallback, so
 * a subclass overrides just the kinds it handles specially and gets the fallback for the rest.
 */
package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

/**
 * Visitor over the {@link TeaserType}s.
 */
public interface TeaserTypeVisitor<T> {

    T visitIconWithEntityName();

    T visitIconWithTeaserText();

    /**
     * The only callback that is handed the teaser object, so a visitor can read the memo teaser's
     * own settings.
     */
    T visitMemoTeaser(@Nonnull MemoTeaser memoTeaser);

    T visitNewsTeaser();

    T visitNewsTeaserWithTeaserText();

    T visitOneLineEntityName();

    T visitSearchResultWithTeaserText();

    T visitSlideshowTeaser();

    /**
     * A {@link TeaserTypeVisitor} that answers {@link #visitDefault()} for every type it does not
     * override.
     */
    abstract class DefaultTeaserTypeVisitor<T> implements TeaserTypeVisitor<T> {

        /**
         * Result for each of the eight callbacks that a subclass does not override.
         */
        public abstract T visitDefault();

        @Override
        public T visitIconWithEntityName() {
            return visitDefault();
        }

        @Override
        public T visitIconWithTeaserText() {
            return visitDefault();
        }

        @Override
        public T visitMemoTeaser(@Nonnull final MemoTeaser memoTeaser) {
            return visitDefault();
        }

        @Override
        public T visitNewsTeaser() {
            return visitDefault();
        }

        @Override
        public T visitNewsTeaserWithTeaserText() {
            return visitDefault();
        }

        @Override
        public T visitOneLineEntityName() {
            return visitDefault();
        }

        @Override
        public T visitSearchResultWithTeaserText() {
            return visitDefault();
        }

        @Override
        public T visitSlideshowTeaser() {
            return visitDefault();
        }
    }
}
