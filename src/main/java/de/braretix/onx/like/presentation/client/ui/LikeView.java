package de.braretix.onx.like.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.like.shared.model.LikeStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Displays whether the user likes an item and how many people like it.
 */
public interface LikeView {

    /**
     * Implemented by LikeViewJoiner to fan one presenter out to several views.
     */
    public interface Presenter {

        void onLikeToggle();

        /**
         * popupPos is the widget the likers popup is positioned against.
         */
        void toggleLikersPopup(@Nonnull final Widget popupPos);

        void onLoad();

        void onUnload();

    }

    void setPresenter(@Nonnull final Presenter presenter);

    /**
     * Null hides the view in LikeViewLink.
     */
    void setLikeStatus(@Nullable LikeStatus likeStatus);

    void showWaitIcon();

}
