/*
 * Renders a like status as an inline sentence of widgets. setLikeStatus hands the status to an
 * anonymous RecentLikersCreator, whose callbacks build labels, profile links and a "more" anchor,
 * then puts the resulting widgets into the template's text panel, or hides the view when there are
 * none. The view holds a presenter supplied through setPresenter and forwards attach, detach and
 * clicks on the "more" anchor to it; attach and detach are skipped while no presenter is set.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.ImmutableList;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.util.RecentLikersCreator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * A view for showing recent likers ("Some people and 3 more like this...").
 * 
 */
public class RecentLikersView extends Composite implements LikeView {

    /**
     * One binder is created through deferred binding and shared by every instance of the view.
     */
    private static final RecentLikersViewUIBinder UI_BINDER = GWT.create(RecentLikersViewUIBinder.class);

    @UiTemplate("templates/RecentLikersView.ui.xml")
    interface RecentLikersViewUIBinder extends UiBinder<HTMLPanel, RecentLikersView> {
        // Nothing to do here
    }

    /**
     * Filled by createAndBindUi from the template element with this field name; UiBinder needs it
     * non-private, and it stays null until the constructor has bound the template.
     */
    @UiField
    HTMLPanel _textPanel;

    /**
     * The callbacks read _clientFactory and _presenter from the enclosing view at call time, so
     * they see the constructor's value and the latest presenter even though this initializer runs
     * before the constructor body.
     */
    private final RecentLikersCreator<IsWidget> _recentLikersCreator = new RecentLikersCreator<IsWidget>(
            I18nMediator.LOCALIZED_MESSAGES) {

        protected ImmutableList<IsWidget> onlyILike() {
            return ImmutableList.of();
        }

        @Override
        protected Widget youLike(final String text) {
            return new InlineLabel(text);
        }

        @Override
        protected Widget moreLink(final String text) {
            final Anchor more = new Anchor(text);
            more.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent event) {
                    // The anchor itself is passed, so the presenter gets the widget that was
                    // clicked; the presenter is looked up on each click, not when the link is
                    // built.
                    _presenter.toggleLikersPopup(more);
                }
            });
            return more;
        }

        protected ImmutableList<? extends IsWidget> showRecentLikers(final String likeThisMsg,
                final ImmutableList<IsWidget> recentLikers) {
            return WidgetUtil.i18nLinkedText(recentLikers, likeThisMsg);
        }

        protected String placeholder(final int i) {
            return WidgetUtil.getWrappedKey(i);
        }

        @Override
        protected Widget otherLiker(final PersonTeaserModel input) {
            return PersonUtil.profileLink(input, _clientFactory, PersonUtil.PopupOption.WITH_POPUP);
        }
    };

    private final ClientFactory _clientFactory;

    private Presenter _presenter;

    /**
     * Creates a new RecentLikersView.
     * 
     * @param clientFactory
     *            To create links and query data.
     */
    public RecentLikersView(final @Nonnull ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        _presenter = presenter;
    }

    @Override
    public void setLikeStatus(final LikeStatus likeStatus) {
        // An empty result hides the whole view but leaves the panel's previous children untouched;
        // they are replaced only when a non-empty list arrives.
        final ImmutableList<? extends IsWidget> recentLikers = _recentLikersCreator.create(likeStatus);
        if (recentLikers.isEmpty()) {
            setVisible(false);
        } else {
            setVisible(true);
            this._textPanel.clear();

            // A single-space label goes in front on every rebuild, ahead of the liker widgets in
            // the order the creator returned them.
            this._textPanel.add(new InlineLabel(" "));
            for (final IsWidget r : recentLikers) {
                this._textPanel.add(r);
            }
        }

    }

    @Override
    public void showWaitIcon() {
        // Replaces the text with a spinner without changing visibility, so a view hidden by an
        // empty status stays hidden while waiting.
        _textPanel.clear();
        _textPanel.add(new WaitSpinner());
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Without a presenter, attaching and detaching only run the Composite behaviour.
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
