/*
 * Shows a paged box of a person's friends, six teasers per page, with an "all" link to the full
 * friends page. One widget is kept in a static field and reused: create builds it on first use and
 * then rebinds it to the given person, which resets the action link and reloads the pager. The
 * pager fetches pages through the friends controller with the current _personId, and the whole box
 * is hidden when there is no data.
 */
package de.braretix.onx.person.presentation.client.ui.component;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Hyperlink;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.AbstractPagingWidget;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PersonTeaserCollectionWidget;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.presentation.client.FriendsHandler;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

public final class ProfileFriendsComponentWidget extends InfoBoxWidget {

    private static final int ITEMS_PER_PAGE = 6;
    private static ProfileFriendsComponentWidget _instance = null;
    private final ClientFactoryImpl _clientFactory = ClientFactoryImpl.INSTANCE;

    private PersonId _personId;
    private final PersonTeaserCollectionWidget _personTeaserCollectionWidget = new PersonTeaserCollectionWidget();
    private final AbstractPagingWidget<PersonTeaserModel, PersonTeaserCollectionWidget> _pager = new AbstractPagingWidget<PersonTeaserModel, PersonTeaserCollectionWidget>(
            ITEMS_PER_PAGE, _personTeaserCollectionWidget, new PersonTeaserCollectionWidget(),
            new PagingWidgetProvider<PersonTeaserModel>() {
                @Override
                public void getListAndCount(int offset, int limit,
                        AsyncCallback<ListAndCount<PersonTeaserModel>> callback) {
                    // The id is read when a page is requested, not when the provider is built, so
                    // pages follow whichever person setPerson last set.
                    _clientFactory.personClientFactory().friendsController()
                    .getFriendTeasers(_personId, offset,
                            limit, callback);
                }
            }) {

        @Override
        protected void clearContentArea(PersonTeaserCollectionWidget contentArea) {
            contentArea.clearPersons();
        }

        @Override
        protected void createItem(PersonTeaserCollectionWidget contentArea, PersonTeaserModel data, int index,
                boolean firstItemOfPage, boolean lastItemOfPage) {
            // Each item shown makes the box visible again, undoing a hide left over from an
            // earlier person with no friends.
            ProfileFriendsComponentWidget.this.setVisible(true);
            contentArea.addPerson(data);
        }

        @Override
        protected void createNoDataView(PersonTeaserCollectionWidget contentArea) {
            // With no friends the whole info box is hidden, not just the list.
            ProfileFriendsComponentWidget.this.setVisible(false);
        }
    };

    private ProfileFriendsComponentWidget() {
        setLabel(_clientFactory.personClientFactory().profileConstants().profileFriends());
        setContent(_pager);
        _pager.setShowTopPager(false);
        _pager.setSimplePager(true);
    }

    public static ProfileFriendsComponentWidget create(PersonDetailsModel person) {
        if (_instance == null) {
            _instance = new ProfileFriendsComponentWidget();
        }
        _instance.setPerson(person);
        return _instance;
    }

    private void setPerson(final PersonDetailsModel person) {
        // The id must be set before update, because the provider reads it when the pager fetches
        // the first page.
        _personId = person.getId();
        // Actions are cleared first so the "all" link of the previous person does not stay beside
        // the new one.
        clearActions();
        addAction(new Hyperlink(I18nMediator.BASIC_CONSTANTS.all(), FriendsHandler.token(_personId)));
        _pager.update();
    }
}
