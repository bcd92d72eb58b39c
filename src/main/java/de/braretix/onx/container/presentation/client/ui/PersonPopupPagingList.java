/*
 * Shows the persons selected in a MultiPersonSelect as a paged list, each with a delete link. The
 * selection itself lives in the MultiPersonSelect passed to the constructor; this list holds no
 * copy of it. The pager pulls each page from MultiPersonSelectionMediator using that selection, so
 * changes to the selection appear only after the pager is updated or reloaded.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.LoginPopupClickHandler;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.components.presentation.client.ui.HoverLink;
import de.braretix.onx.container.presentation.client.MultiPersonSelectionMediator;
import de.braretix.onx.container.shared.model.PersonDetails;
import de.braretix.onx.person.shared.model.PersonBadgeModel;

import javax.annotation.Nonnull;

public class PersonPopupPagingList extends Composite {

	/**
	 * Builds one row per selected person and loads the pages shown by the pager.
	 */
	private final class PersonPopupPagingProvider implements PanelPagingWidgetProvider<PersonDetails> {
		@Override
		public Widget createItemWidget(final PersonDetails data, final int index, final boolean firstItemOfPage,
				final boolean lastItemOfPage) {
			final FlowPanel container = new FlowPanel();

			final FlowPanel actionPanel = new FlowPanel();
			actionPanel.setStyleName("float-clear-right");

			final FlowPanel namePanel = new FlowPanel();

			container.add(actionPanel);
			container.add(namePanel);

			// The delete link removes this row's person from the owning selection, not only from
			// the display.
			final HoverLink deleteLink = new HoverLink(I18nMediator.BASIC_CONSTANTS.delete());
			deleteLink.addClickHandler(new DeleteClickHandler(data.getPerson()));
			actionPanel.add(deleteLink);

			final PersonBadgeModel person = data.getPersonBadge();

			namePanel.add(new InlineLabel(PersonUtil.fullName(person)));
			return container;
		}

		@Override
		public void getListAndCount(final int offset, final int limit,
				final AsyncCallback<ListAndCount<PersonDetails>> callback) {
			// The selection is read when each page is requested, so a later add or remove is
			// picked up on the next load; failure and success are passed to the pager's callback
			// unchanged.
			MultiPersonSelectionMediator.getInstance().getSelectedPersonList(
											_popup.getCurrentSelection(), offset, limit, new AsyncCallback<ListAndCount<PersonDetails>>() {
										@Override
										public void onFailure(final Throwable caught) {
											callback.onFailure(caught);
										}

										@Override
										public void onSuccess(final ListAndCount<PersonDetails> result) {
											callback.onSuccess(result);
										}
									});
		}
	}

	protected class DeleteClickHandler extends LoginPopupClickHandler {
		private final Person _person;

		public DeleteClickHandler(@Nonnull final Person person) {
			_person = person;
		}

		@Override
		protected void ensuredLoggedInOnClick(final ClickEvent event) {
			// The pager must be updated after removing, otherwise the deleted person's row stays
			// visible until the next page load.
			_popup.removeCurrentSelection(ImmutableSet.of(_person));
			_pager.update();
		}
	}

	private final PanelPagingWidget<PersonDetails> _pager;
	/**
	 * Owner of the selection, shared with the popup that created this list.
	 */
	private final MultiPersonSelect _popup;

	/**
	 * Construct Panel
	 */
	public PersonPopupPagingList(@Nonnull final MultiPersonSelect popup) {
		_popup = popup;

		// Ten items per page; for example, 23 selected persons give three pages, the last holding
		// 3.
		_pager = new PanelPagingWidget<PersonDetails>(10, new FlowPanel(), new PersonPopupPagingProvider());

		_pager.setShowBottomPager(true);
		_pager.setShowTopPager(false);
		_pager.setSimplePager(true);

		initWidget(_pager);

	}

	@Nonnull
	public PanelPagingWidget<PersonDetails> getPager() {
		return _pager;
	}
}
