/*
 * Page listing a person's friends as badges, one page at a time. The constructor builds a
 * breadcrumb from the profile id and a headline label, puts it into a small header, and adds a
 * paging panel without its top pager. The pager asks `FriendsPagingWidgetProvider` for items. The
 * provider loads friend badges from the friends controller and rewrites the headline with the
 * total count after each successful load.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.DelegatingCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.BreadCrumbWidget;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PersonBadgeWidget;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonBadgeModel;

import javax.annotation.Nonnull;

public class FriendsWidget extends JustBasePageImpl
{
	private final PersonId _personId;
	private final ClientFactory _clientFactory;

	/**
	 * Inner class so it can read `_personId`, `_clientFactory` and `_headline` from the enclosing
	 * page.
	 */
	private final class FriendsPagingWidgetProvider
			implements
			PanelPagingWidgetProvider<PersonBadgeModel>
	{
		@Override
		public final Widget createItemWidget(
				final PersonBadgeModel data,
				final int index,
				final boolean firstItemOfPage,
				final boolean lastItemOfPage)
		{
			// Passes the page-edge flags on to the badge widget; `index` is not used.
			return new PersonBadgeWidget<>(data, firstItemOfPage, lastItemOfPage);
		}

		@Override
		public void getListAndCount(
				final int offset,
				final int limit,
				final AsyncCallback<ListAndCount<PersonBadgeModel>> callback)
		{
			_clientFactory.personClientFactory().friendsController()
					.getFriendBadges(_personId,
							offset,
							limit,
							new DelegatingCallback<ListAndCount<PersonBadgeModel>>(callback)
							{
								@Override
								protected void handleSuccess(final ListAndCount<PersonBadgeModel> result)
								{
									// The title is rebuilt from the base text each time, so counts
									// never pile up: with the base text "Friends" and a max count
									// of 12 the headline reads "Friends (12)".
									_headline.setText(initialTitle() + " (" + result.getMaxCount() + ")");
								}
							});
		}
	}

	/**
	 * Field initializers run before the constructor body, so this label exists when the
	 * constructor sets its text and adds it to the breadcrumb.
	 */
	private final Label _headline = new Label();

	public FriendsWidget(
			@Nonnull final PersonId personId,
			@Nonnull final ClientFactory clientFactory)
	{
		_personId = personId;
		_clientFactory = clientFactory;
		final BreadCrumbWidget breadCrumbWidget = new BreadCrumbWidget();
		breadCrumbWidget.add(personId.asProfileId());
		// The headline shows the bare title until the first page load adds the count.
		_headline.setText(initialTitle());
		breadCrumbWidget.add(_headline);

		final SmallHeaderView headerView = new SmallHeaderViewPresenter(clientFactory).getView();
		headerView.setBreadcrumb(breadCrumbWidget);

		final PanelPagingWidget<PersonBadgeModel> pager = new PanelPagingWidget<>(new FriendsPagingWidgetProvider());
		pager.setShowTopPager(false);
		pager.update();
		initWidget(headerView, pager);
	}

	@Nonnull
	private String initialTitle()
	{
		// Base headline text from the localized profile constants, used both initially and when
		// adding the count.
		return _clientFactory.localizedMessages().profileConstants().profileFriends();
	}
}
