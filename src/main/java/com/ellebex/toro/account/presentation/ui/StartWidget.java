/*
 * Renders the personal start page as a two-column layout under a small header whose breadcrumb and
 * page title reflect an optional workstream filter. The constructor builds the empty columns
 * immediately and then requests the person's start page model asynchronously. When the model
 * arrives, a visitor turns each positioned component into a widget and appends it to the left or
 * right column. Components that yield no widget are skipped. While the page is attached, a gray
 * background style sits on the root panel; it is removed again on detach.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.JustNativeAppWidget;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.presentation.client.ui.components.EntityChildListFactory;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.component.CssClassComponentTypeVisitor;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.news.business.NewsComponentProps;
import de.braretix.onx.person.presentation.client.ui.BirthdayPreviewWidget;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.topnews.presentation.client.impl.TopNewsClientFactoryImpl;
import de.braretix.onx.workstream.presentation.client.ui.StreamComponent;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StartWidget extends JustBasePageImpl {

    /**
     * Feed identifier derived from the SOCIAL core app id, passed to every news stream component
     * this page creates.
     */
    private static final String WIKI_FEED_ID = new FeedId(CoreApp.SOCIAL.getAppId()).asString();

    /**
     * Both columns are filled only after the asynchronous start page model arrives, so they start
     * empty.
     */
    private final FlowPanel _leftColumn = new FlowPanel();

    private final FlowPanel _rightColumn = new FlowPanel();

    private final ClientFactory _clientFactory;

    /**
     * Null when the token carries no workstream filter; it selects the title and is handed to the
     * news stream props.
     */
    private final String _filterId;

    StartWidget(final ClientFactory clientFactory, final PageTitleCallback titleCallback,
            @Nullable final String filterId) {
        _clientFactory = clientFactory;
        _filterId = filterId;

        final SmallHeaderView headerView = new SmallHeaderViewPresenter(clientFactory).getView();
        // With a filter, the title is the localized name of that workstream filter; without one it
        // is the generic my-startpage text.
        final String title = _filterId != null
                ? _clientFactory.localizedMessages()
                        .workstreamFilterMessages(new WorkstreamFilterId(filterId)).filterName(filterId)
                : _clientFactory.localizedMessages().basicConstants().myStartpage();
        headerView.setBreadcrumb(title);
        final IsWidget contentView = createContentView();

        // Header and content are attached before the model request, so the page shows its frame
        // while the components load.
        initWidget(headerView, contentView);
        titleCallback.setPageTitle(title);

        // Only a successful response fills the columns; otherwise buildStartpage is not reached
        // and both columns stay empty.
        clientFactory.personClientFactory().startpageController()
                .startpageForPerson(new ErrorHandlingAsyncCallback<StartpageModel>() {
                    @Override
                    public void handleSuccess(final StartpageModel result) {
                        buildStartpage(result);
                    }
                });

    }

    @Nonnull
    private IsWidget createContentView() {
        final FlowPanel content = new FlowPanel();
        content.addStyleName("startpage-content");

        _leftColumn.addStyleName("startpage-left-column");
        _rightColumn.addStyleName("startpage-right-column");

        // _contentPanel comes from the base page; the startpage style goes on it, while the
        // columns sit inside a separate wrapper.
        _contentPanel.addStyleName("startpage");

        content.add(_leftColumn);
        content.add(_rightColumn);

        return content;
    }

    private void buildStartpage(final StartpageModel model) {
        final WidgetForComponentVisitor visitor = new WidgetForComponentVisitor();
        // Entries are appended in the order the model's component map yields them, so that order
        // decides vertical placement within each column.
        for (final Map.Entry<ComponentPosition, StartpageComponent> e : model.getComponents().entries()) {
            final Optional<? extends IsWidget> ow = e.getValue().accept(visitor);
            if (ow.isPresent()) {
                // CENTER, TOP_LEFT and BOTTOM_LEFT go to the left column; every other position
                // lands in the right column.
                switch (e.getKey()) {
                case CENTER:
                case TOP_LEFT:
                case BOTTOM_LEFT:
                    _leftColumn.add(ow.get());
                    break;
                default:
                    _rightColumn.add(ow.get());
                    break;
                }
            }
        }
    }

    /**
     * Maps each start page component type to an optional widget; an empty result tells
     * buildStartpage to skip the component.
     */
    private class WidgetForComponentVisitor implements StartpageComponent.Visitor<Optional<? extends IsWidget>> {

        @Override
        public Optional<? extends IsWidget> visitEmpty() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends IsWidget> visit(final WorkstreamStartpageComponent workstreamStartpageComponent) {
            final NewsComponentProps props = getPropsForNewsStream();
            final JustNativeAppWidget appWidget = new JustNativeAppWidget(new StreamComponent(), props);
            return Optional.of(appWidget);
        }

        private NewsComponentProps getPropsForNewsStream() {

            // The two lambdas turn channel and post ids from the stream into history tokens; an id
            // that fails to parse yields an empty string instead of a token. The last argument is
            // the home token.
            return NewsComponentProps.createWithChannelId(WIKI_FEED_ID, _filterId, LocaleInfo.getCurrentLocaleName(),
                    channelId -> {
                        final EntityId parsedChannelId = EntityId.parse(channelId);
                        if (parsedChannelId != null) {
                            return EntityOverviewHandler.token(parsedChannelId);
                        }
                        return "";
                    }, postId -> {
                        final WorkstreamMessageId workstreamMessageId = WorkstreamMessageId.parse(postId);
                        if (workstreamMessageId != null) {
                            return WorkstreamMessageHandler.token(workstreamMessageId);
                        }
                        return "";
                    },
                    StartPageHandler.token());
        }

        @Override
        public Optional<? extends IsWidget> visit(final EntityTeaserStartpageComponent t) {
            final Widget list = EntityChildListFactory.createEntityChildListWidget(_clientFactory, t.getEntityId(),
                    false, t.getChildType(), true, t.getTeaserType(), t.getPageSize(),
                    t.getOrder(), t.getCustomizedTitle());
            // Adds the generic component style plus one derived from the child entity type, so
            // each teaser list can be styled by type.
            list.addStyleName("component");
            list.addStyleName(CssClassComponentTypeVisitor.INSTANCE.visitChildEntities(t.getChildType()));
            return Optional.of(list);
        }

        @Override
        public Optional<? extends IsWidget> visit(
                final BirthdaysStartpageComponent birthdaysStartpageComponent) {
            return Optional.of(new BirthdayPreviewWidget(_clientFactory));
        }

        @Override
        public Optional<? extends IsWidget> visit(
                final TopNewsStartpageComponent topNewsStartpageComponent) {

            final TopNewsClientFactory topNewsFactory = new TopNewsClientFactoryImpl();
            final StartpageId startpageId = topNewsStartpageComponent.getStartPageId();
            // Without a start page id there is nothing to load top news for, so the component is
            // dropped rather than rendered.
            if (startpageId == null) {
                return Optional.empty();
            }
            return Optional.of(topNewsFactory.createStartPageTopNewsWidget(startpageId));
        }

    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The gray background is set on the whole root panel, so it is added on attach and removed
        // in onUnload; without the removal, pages shown later would stay gray.
        RootPanel.get().addStyleName("page-background-gray");
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        RootPanel.get().removeStyleName("page-background-gray");
    }

}
