/*
 * Fans one presenter out over several like views. It makes itself the presenter of every view,
 * sends status and wait-icon updates to all of them, and forwards user actions from any view to
 * the real presenter. A counter turns repeated load and unload calls from the views into one
 * onLoad and one onUnload.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.like.shared.model.LikeStatus;

import javax.annotation.Nonnull;

/**
 * Meta-view for joining multiple represented views of the like.
 * <p>
 * onLoad is passed to the presenter when the first joined view is loaded,
 * onUnload when the last joined view is unloaded.
 * </p>
 */
public class LikeViewJoiner implements LikeView, LikeView.Presenter {

    /**
     * Kept as the array passed in, not copied.
     */
    private final LikeView[] _views;

    /**
     * Null until setPresenter is called; actions arriving before that are dropped.
     */
    private LikeView.Presenter _presenter;

    private int _loadedViews = 0;

    public LikeViewJoiner(@Nonnull final LikeView... views) {
        _views = views;
        for (final LikeView v : _views) {
            v.setPresenter(this);
        }
    }

    @Override
    public void setPresenter(final LikeView.Presenter presenter) {
        _presenter = presenter;
    }

    @Override
    public void setLikeStatus(final LikeStatus likeStatus) {
        for (final LikeView v : _views) {
            v.setLikeStatus(likeStatus);
        }
    }

    @Override
    public void showWaitIcon() {
        for (final LikeView v : _views) {
            v.showWaitIcon();
        }
    }

    @Override
    public void onLikeToggle() {
        if (_presenter != null) {
            _presenter.onLikeToggle();
        }
    }

    @Override
    public void toggleLikersPopup(final Widget popupPos) {
        if (_presenter != null) {
            _presenter.toggleLikersPopup(popupPos);
        }
    }

    @Override
    public void onLoad() {
        if (_loadedViews == 0 && _presenter != null) {
            _presenter.onLoad();
        }
        // Loads are counted even when no presenter is set yet. A presenter set after the first
        // load therefore gets no onLoad until the count drops to zero and rises again.
        _loadedViews++;
    }

    @Override
    public void onUnload() {
        // The count is decremented before the check. With two loaded views, the first unload
        // leaves 1, and only the second reaches 0 and forwards onUnload.
        _loadedViews--;
        if (_loadedViews == 0 && _presenter != null) {
            _presenter.onUnload();
        }
    }
}
