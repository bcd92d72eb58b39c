/*
 * Base for a popup that lists the entities an entity inherits from, showing 15 per page.
 * togglePopup binds the popup to an entity and opens or closes it. The view then reports page
 * ranges through onRangeChange, which loads the full list once through the subclass's
 * getInheritsParentList and serves later pages from a cache. Switching to another entity drops the
 * cache and hides the popup. The two nested subclasses differ only in the lookup call and the
 * caption.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.ui.SelectableEntityTeaserCell;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupView;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupViewImpl;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class InheritsParentListOverlayPresenter implements ShowMorePopupView.Presenter {

	private static final int ITEMS_PER_PAGE = 15;
	private final ShowMorePopupView<EntityInfo> _view;
	/**
	 * The active entityId for which we want to display the list.
	 */
	private EntityId _entityId;
	/**
	 * a cache that holds the entity infos. this is necessary for pagination to work. It is initially null to force loading it from RPC.
	 */
	private ImmutableList<EntityInfo> _entityInfosCache = null;

	protected InheritsParentListOverlayPresenter() {
		final SelectableEntityTeaserCell cell = new SelectableEntityTeaserCell();
		_view = new ShowMorePopupViewImpl<EntityInfo>(cell, ITEMS_PER_PAGE);
		// The view reports page range changes back to this presenter's onRangeChange.
		_view.setPresenter(this);
		_view.setNoDataText(I18nMediator.BASIC_CONSTANTS.noEntries());
	}

	public void togglePopup(@Nonnull final EntityId entityId, @Nonnull final EntityType childType, @Nonnull final Widget bindingWidget) {
		// The caption is set on every toggle because the child type can differ between calls.
		_view.setCaption(getCaption(I18nMediator.getEntityConstantsByEntityType(childType)));

		// For a new entity the cache is dropped and the popup hidden, so the check below opens it
		// fresh. Example: open for A, then toggle for B; the popup is hidden, isShowing is false,
		// and it shows B's list. Toggling A twice closes it on the second call.
		if (!entityId.equals(_entityId)) {
			this._entityId = entityId;
			this._entityInfosCache = null;
			this._view.hide();
		}
		if (_view.isShowing()) {
			_view.hide();
		} else {
			_view.show(bindingWidget);
		}
	}

	@Override
	public void onRangeChange(final int offset, final int limit) {
		// Before the first toggle no entity is set, so range requests are ignored.
		if (this._entityId == null) {
			return;
		}
		if (this._entityInfosCache != null) {
			updateView(this._entityInfosCache, offset, limit);
		} else {
			// Until a response fills the cache, each range request makes its own call; the
			// callback answers the offset and limit of the request that started it.
			getInheritsParentList(this._entityId, new ErrorHandlingAsyncCallback<ImmutableList<EntityInfo>>() {

				@Override
				public void handleSuccess(final ImmutableList<EntityInfo> result) {
					_entityInfosCache = result;
					updateView(_entityInfosCache, offset, limit);
				}
			});
		}
	}

	private void updateView(@Nonnull final List<EntityInfo> list, final int offset, final int limit) {
		//tell the view how many items there are in total
		_view.getList().setRowCount(list.size(), true);
		// The row count comes from the whole list so the pager knows the total, and only the slice
		// from offset to offset + limit goes to the view. Example: 40 items, offset 15, limit 15
		// gives rows 15 to 29 with a count of 40.
		_view.getList().setRowData(offset, CollectionUtil.subList(list, offset, offset + limit));
	}

	protected abstract void getInheritsParentList(@Nonnull EntityId id, @Nonnull AsyncCallback<ImmutableList<EntityInfo>> callback);

	protected abstract String getCaption(@Nonnull final EntityConstants entityConstants);

	public static class EntityMemberInheritsParentListOverlayPresenter extends InheritsParentListOverlayPresenter {

		@Override
		protected void getInheritsParentList(final EntityId id, final AsyncCallback<ImmutableList<EntityInfo>> callback) {
			EntityMediator.getInstance().getMemberInheritanceParentsByEntityId(id, true, callback);

		}

		@Override
		protected String getCaption(final EntityConstants entityConstants) {
			return entityConstants.inheritingMembersFromEntities();
		}
	}

	public static class EntityAdminInheritsParentListOverlayPresenter extends InheritsParentListOverlayPresenter {

		@Override
		protected void getInheritsParentList(final EntityId id, final AsyncCallback<ImmutableList<EntityInfo>> callback) {
			EntityMediator.getInstance().getAdminInheritanceParentsByEntityId(id, true, callback);

		}

		@Override
		protected String getCaption(final EntityConstants entityConstants) {
			return entityConstants.inheritingAdminsFromEntities();
		}
	}

}
