/*
 * Renders a like status as inline anchors. A heart icon is shown, filled when the user likes the
 * item, and in LONG style a like/unlike text link sits beside it. A count link follows when the
 * count is positive. Both like controls share one handler that forwards to the presenter's
 * onLikeToggle. The count link asks the presenter to toggle the likers popup, positioned at this
 * widget. Attach and detach are reported to the presenter, so a LikeViewJoiner acting as presenter
 * can count loaded views.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.like.shared.model.LikeStatus;

import javax.annotation.Nonnull;

/**
 * <p>
 * Displays whether the user likes an item and how many people like it; clicking
 * the count toggles a popup with all likers. The count is only shown if there
 * are likes.
 * </p>
 * <p>
 * Everything is inline, can be changed with css ".inlinePanel".
 * </p>
 */
public class LikeViewLink extends Composite implements LikeView {

    /**
     * LONG adds the text link and a localized count phrase; SHORT shows only the icon and the bare
     * number.
     */
    public static enum LikeViewStyle {
        LONG, SHORT
    }

    private final FlowPanel _content = new FlowPanel();

    private Presenter _presenter;

    private final LikeViewStyle _viewStyle;

    /**
     * A single instance is reused for the icon and the text link, so both trigger the same toggle.
     */
    private final ClickHandler _likeClickHandler = new ClickHandler() {

        @Override
        public void onClick(final ClickEvent event) {
            if (_presenter != null) {
                _presenter.onLikeToggle();
            }
        }
    };

    @UiConstructor
    public LikeViewLink(@Nonnull final LikeViewStyle viewStyle) {
        // initWidget must run before the Composite is used; the style names then go on the wrapped
        // panel.
        initWidget(_content);
        _viewStyle = viewStyle;
        _content.addStyleName("inlinePanel");
        _content.addStyleName("like-view-link");
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        this._presenter = presenter;
    }

    @Override
    public void setLikeStatus(final LikeStatus likeStatus) {

        // The panel is cleared first, so each status update rebuilds the content instead of
        // appending to it.
        _content.clear();
        // A null status, or one that allows neither liking nor unliking, leaves the panel empty
        // and hidden.
        if (likeStatus == null || !likeStatus.mayLikeOrUnlike()) {
            _content.setVisible(false);
            return;
        }

        _content.setVisible(true);

        _content.add(createLikePanel(likeStatus));

        if (likeStatus.getLikeCount() > 0) {
            _content.add(createCountPanel(likeStatus));
        }
    }

    @Nonnull
    private SpanPanel createCountPanel(@Nonnull final LikeStatus likeStatus) {

        final SpanPanel countContainer = new SpanPanel();

        switch (_viewStyle) {
        case LONG:
            countContainer.addStyleName("like-count-container-long");
            break;
        case SHORT:
            countContainer.addStyleName("like-count-container-short");
            break;
        // Unreachable with the two current styles; a new style would simply get no extra class.
        default:
            break;
        }

        // With a count of 3, LONG shows the localized xLikes(3) phrase and SHORT shows "3".
        final String likeText = _viewStyle == LikeViewStyle.LONG
                ? I18nMediator.LIKE.xLikes(likeStatus.getLikeCount())
                : String.valueOf(likeStatus.getLikeCount());

        Anchor countAnchor;
        // The true argument gives the anchor a default href, so it renders as a link without
        // navigating.
        countAnchor = new Anchor(true);
        countAnchor.setText(likeText);
        countContainer.add(countAnchor);
        final ClickHandler countClickHandler = new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                if (_presenter != null) {
                    // The whole view is passed as the widget the popup is positioned against.
                    _presenter.toggleLikersPopup(LikeViewLink.this);
                }
            }
        };
        countAnchor.addClickHandler(countClickHandler);
        return countContainer;
    }

    @Nonnull
    private SpanPanel createLikePanel(@Nonnull final LikeStatus likeStatus) {
        // The text names the action a click performs, so an item already liked shows the unlike
        // text.
        final String text = likeStatus.isDoILike() ? I18nMediator.LIKE.unlikeNoCount() : I18nMediator.LIKE.likeNoCount();

        final SpanPanel likeContainer = new SpanPanel();

        final IconType icon = likeStatus.isDoILike() ? IconType.HEART : IconType.HEART_EMPTY;
        final JCIconOnlyAnchor iconAnchor = new JCIconOnlyAnchor(icon, _likeClickHandler);
        iconAnchor.setIconSize(IconSize.LARGE);
        iconAnchor.addStyleName("app-hover-color");
        likeContainer.add(iconAnchor);
        // The text link is omitted in SHORT style, leaving only the icon.
        if (_viewStyle != LikeViewStyle.SHORT) {
            final Anchor anchor = new Anchor(true);
            anchor.setText(text);
            anchor.addClickHandler(_likeClickHandler);
            likeContainer.add(anchor);
        }
        return likeContainer;
    }

    @Override
    public void showWaitIcon() {
        // this view shows no wait icon
    }

    @Override
    protected void onLoad() {
        // The superclass hook runs first, then the presenter is told. onUnload mirrors this order.
        super.onLoad();
        if (_presenter != null) {
            _presenter.onLoad();
        }
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        if (_presenter != null) {
            _presenter.onUnload();
        }
    }

}
