/*
 * An info box listing friends with upcoming birthdays, three per page, with only a simple bottom
 * pager. The pager asks BirthdayPagerProvider for each page. The provider fetches the birthday
 * list from the friends controller and wraps it with the requested offset and limit. Each entry
 * becomes a badge with a profile link, a formatted birthday and a gift icon. The box starts hidden
 * and becomes visible only after the first page returns at least one entry.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BirthdayPreviewWidget extends InfoBoxWidget {

    /**
     * Page size handed to PanelPagingWidget as its limit.
     */
    private static final int ITEMS_PER_PAGE = 3;

    @ParametersAreNonnullByDefault
    private static final class BirthdayBadgeWidget extends SmallBadgeWidget {
        /**
         * The first and last flags go to SmallBadgeWidget so that items at the edges of a page can
         * be styled differently.
         */
        BirthdayBadgeWidget(final PersonBirthdayTeaserModel person, final boolean first, final boolean last,
                            final ClientFactory clientFactory) {
            super(first, last);
            final Panel info = new FlowPanel();
            info.add(PersonUtil.profileLink(person.getTeaser(), true, clientFactory, PersonUtil.PopupOption.WITH_POPUP));
            info.add(new BirthdayWidget(person.getBirthday()));
            setInfo(info);
            setIcon(new Icon(IconType.GIFT));
        }
    }

    @ParametersAreNonnullByDefault
    private final class BirthdayPagerWidget extends PanelPagingWidget<PersonBirthdayTeaserModel> {
        private BirthdayPagerWidget(final ClientFactory clientFactory) {
            super(ITEMS_PER_PAGE, new FlowPanel(), new BirthdayPagerProvider(clientFactory));
            setShowTopPager(false);
            setSimplePager(true);
            // update starts the first load, so getListAndCount runs with offset 0 while the box is
            // still hidden.
            update();
        }
    }

    @ParametersAreNonnullByDefault
    private final class BirthdayPagerProvider implements PanelPagingWidgetProvider<PersonBirthdayTeaserModel> {

        private final ClientFactory _clientFactory;

        BirthdayPagerProvider(final ClientFactory clientFactory) {
            _clientFactory = clientFactory;
        }

        @Override
        public void getListAndCount(final int offset, final int limit,
                final AsyncCallback<ListAndCount<PersonBirthdayTeaserModel>> callback) {
            // Every page request calls the controller again. The full result is wrapped together
            // with the requested offset and limit.
            final AsyncCallback<ImmutableList<PersonBirthdayTeaserModel>> cachedFullListCallback =
                    new AsyncCallback<ImmutableList<PersonBirthdayTeaserModel>>() {

                        @Override
                        public void onFailure(final Throwable caught) {
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onSuccess(final ImmutableList<PersonBirthdayTeaserModel> result) {
                            callback.onSuccess(new ListAndCount<PersonBirthdayTeaserModel>(result, offset, limit));
                            // Only the first page decides visibility: for example, an empty list
                            // at offset 0 keeps the box hidden, and later pages never change it.
                            // On failure, visibility is left as it was.
                            if (offset == 0) {
                                final boolean visible = !result.isEmpty();
                                setVisible(visible);
                            }
                        }
                    };

            _clientFactory.personClientFactory().friendsController()
                    .getFriendsWithUpcomingBirthdays(cachedFullListCallback);
        }

        @Override
        public Widget createItemWidget(final PersonBirthdayTeaserModel data, final int index,
                final boolean firstItemOfPage, final boolean lastItemOfPage) {
            // The index is not used; only the page-edge flags reach the badge.
            return new BirthdayBadgeWidget(data, firstItemOfPage, lastItemOfPage, _clientFactory);
        }

    }

    public BirthdayPreviewWidget(final ClientFactory clientFactory) {
        setLabel(clientFactory.personClientFactory().profileConstants().upcomingBirthdays());
        setVisible(false); // hidden until content is loaded

        // The pager starts loading in its own constructor, so the hidden state set above is in
        // effect while the first page is fetched.
        setContent(new BirthdayPagerWidget(clientFactory));
    }
}
