/*
 * Shows a popup of the persons an entity inherits under a given role, 50 per page. togglePopup
 * records the entity, the role and the active-only flag, then opens or closes the popup. Each page
 * the view asks for through onRangeChange is fetched from the member service with its offset and
 * limit, and the server's total sets the pager's row count. Nothing is cached, so every page
 * change makes a new call.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupView;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupViewImpl;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.like.presentation.client.ui.PersonTeaserCell;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class InheritsPersonListOverlayPresenter implements ShowMorePopupView.Presenter {

	private static final int ITEMS_PER_PAGE = 50;
	private final ShowMorePopupView<PersonTeaserModel> _view;
	/**
	 * The active entityId for which we want to display the list.
	 */
	private EntityId _entityId;
	private InheritsRole _inheritsRole;
	private boolean _showActivePersonsOnly;

	public InheritsPersonListOverlayPresenter() {
		final PersonTeaserCell cell = new PersonTeaserCell();
		_view = new ShowMorePopupViewImpl<PersonTeaserModel>(cell, ITEMS_PER_PAGE);
		_view.setPresenter(this);
		_view.setNoDataText(I18nMediator.BASIC_CONSTANTS.noEntries());
	}

	public void togglePopup(@Nonnull final EntityId entityId,
							@Nonnull final InheritsRole inheritsRole,
							final boolean showActivePersonsOnly,
							@Nonnull final Widget bindingWidget) {

		// Changing the entity or the role hides an open popup, so the check below reopens it for
		// the new target instead of simply closing it.
		if (!entityId.equals(_entityId) || !inheritsRole.equals(_inheritsRole)) {
			_view.hide();
		}

		// The fields are overwritten even when this call closes the popup, so the latest
		// active-only flag applies to later page loads.
		this._entityId = entityId;
		this._inheritsRole = inheritsRole;
		this._showActivePersonsOnly = showActivePersonsOnly;
		if (_view.isShowing()) {
			_view.hide();
		}
		else {
			_view.show(bindingWidget);
		}
	}

	@Override
	public void onRangeChange(final int offset, final int limit) {
		// Before the first toggle there is nothing to query, so range requests are ignored.
		if (this._entityId == null || this._inheritsRole == null) {
			return;
		}
		ClientFactoryImpl.INSTANCE.entityMemberClientFactory()
								  .clientService()
								  .getInheritPersons(this._entityId,
													 this._inheritsRole,
													 _showActivePersonsOnly,
													 offset,
													 limit,
													 new ErrorHandlingAsyncCallback<ListAndCount<PersonTeaserModel>>() {

														 @Override
														 public void handleSuccess(final ListAndCount<PersonTeaserModel> result) {
															 //tell the view how many items there are in total
															 _view.getList().setRowCount(result.getMaxCount(), true);
															 // The result itself is passed as the row data and
															 // placed starting at the requested offset, while
															 // getMaxCount is the total across all pages.
															 _view.getList().setRowData(offset, result);
														 }
													 });

	}
}
