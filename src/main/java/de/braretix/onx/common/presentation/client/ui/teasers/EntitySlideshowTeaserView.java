package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityTeaser;

import javax.annotation.Nonnull;

public interface EntitySlideshowTeaserView extends IsWidget {

    /**
     * Gets the pager clicks from the view; both actions wrap around at the ends.
     */
    public interface Presenter extends TeaserPresenter {
        public void previousPagerButtonClicked();
        public void nextPagerButtonClicked();

    }

    /**
     * Replaces any earlier teaser or message.
     */
    public void renderEntityTeaser(@Nonnull final EntityTeaser teaser);

    /**
     * Render a status message instead of a teaser.
     *
     * @param message   the message to render
     */
    public void renderMessage(@Nonnull final String message);


    /**
     * Shows or hides the previous and next buttons together.
     */
    void setPagerButtonVisibility(boolean visible);
}
