/*
 * Drives the version compare page. It loads an entity's versions one page at a time, builds a row
 * presenter for each, tracks the two versions the user picked and fetches either a diff of the
 * pair or the HTML of a single version. The picks live in _firstVersion and _secondVersion and are
 * handed to every row on each load, so they survive paging. show must come first, because it sets
 * the entity id that every version load uses. Deleting or restoring a version reloads page 0.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.pager.PagerHandler;
import de.braretix.onx.common.presentation.client.pager.PagerPresenter;
import de.braretix.onx.common.presentation.client.pager.PagerView;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.UserGeneratedHtml;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.model.EntityId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * presenter of the version compare view
 */
public class EntityVersionComparePresenter implements EntityVersionCompareView.Presenter, PagerHandler {

	/**
	 * Page size: page n requests 10 versions starting at offset n * 10.
	 */
	private static final int NUMBER_OF_VERSIONS = 10;
	private final ClientFactory _clientFactory;
	private final EntityVersionCompareView _view;
	private final EntityVersionControllerAsync _controller;
	/**
	 * Holds only the rows of the current page, so selection changes reach just those rows.
	 */
	private ImmutableList<EntityVersionCompareRowPresenter> _rowPresenter;
	private EntityId _entityId;
	private EntityVersionClientModel _firstVersion;
	private EntityVersionClientModel _secondVersion;
	
	private final EntityVersionCompareResultInfoPresenter _resultInfoPresenter;
	
	private final PagerPresenter _pager;
	
	/**
	 * constructor
	 * 
	 * @param clientFactory the client factory
	 */
	public EntityVersionComparePresenter(@Nonnull final ClientFactory clientFactory) {
		// Empty until the first page arrives, so selection calls before then touch no rows.
		_rowPresenter = ImmutableList.of();

		_entityId = null;
		_firstVersion = null;
		_secondVersion = null;
		
		this._clientFactory = clientFactory;
		this._controller = _clientFactory.entityVersionFactory().controller();
		this._view = _clientFactory.entityVersionFactory().entityVersionCompareView();
		_resultInfoPresenter = new EntityVersionCompareResultInfoPresenter(_clientFactory);
		
		// The result info and compare options stay hidden until a comparison or a single version
		// is shown.
		this._view.setResultInfoPanelVisible(false);	
		this._view.setCompareOptionsVisible(false);
		
		_pager = new PagerPresenter(_clientFactory, this);
	}

	/** {@inheritDoc} */
	@Override
	public void show(EntityId entityId, HasOneWidget hasOneWidget) {
		_entityId = entityId;
		// Runs before any version is picked, so the compare button starts disabled.
		updateCompareButton();
		_view.show(hasOneWidget, this);
		loadVersions(0);
	}

	/**
	 * loads the version info 
	 * 
	 * @param page the page to load
	 */
	private void loadVersions(final int page) {
		// For example, page 3 asks for 10 versions starting at offset 30.
		_controller.getVersionDetails(_entityId, NUMBER_OF_VERSIONS, page * NUMBER_OF_VERSIONS,
				new ErrorHandlingAsyncCallback<ListAndCount<EntityVersionDetailsClientModel>>() {

					@Override
					public void handleSuccess(ListAndCount<EntityVersionDetailsClientModel> result) {
						_pager.show(_view.getPagerPanel(), new PagerView.PagerModel(page, result.getMaxCount(), NUMBER_OF_VERSIONS));

						PlaceHolder infoWidget = _view.getVersionSelectionPanel();
						FlowPanel info = new FlowPanel();

						ImmutableList.Builder<EntityVersionCompareRowPresenter> builder = ImmutableList.builder();
						int i = 0;
						for (EntityVersionDetailsClientModel version : result) {
							EntityVersionCompareRowPresenter rowPresenter = new EntityVersionCompareRowPresenter(_clientFactory, EntityVersionComparePresenter.this);
							// Treats the first row of page 0 as the newest version; restore is
							// offered only when ENTITY_VERSION_EDIT_DRAFT is allowed and the row
							// is not that one.
							boolean newestVersion = i == 0 && page == 0;
							rowPresenter.setShowRestoreButton(version.getAllowedActions().contains(StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT) && !newestVersion);
							builder.add(rowPresenter);
							// Rows get the current picks so previously chosen versions stay marked
							// after paging.
							rowPresenter.show(version, _firstVersion, _secondVersion, info);
							i++;
						}
						_rowPresenter = builder.build();

						// Rows are collected in a fresh panel and swapped in at once, replacing
						// the previous page.
						infoWidget.replace(info);
					}
				});
	}

	/**
	 * {@inheritDoc}
	 * sets all other versions excluding the first version as possible second versions
	 */
	@Override
	public void setFirstVersion(EntityVersionClientModel version) {
		_firstVersion = version;

		for (EntityVersionCompareRowPresenter row : _rowPresenter) {
			// Compares the raw ids, so the row holding the first version can't also be picked as
			// second while every other row can.
			row.setSelectionAsSecondVersionPossible(row.getVersion().getId().getId() != version.getId().getId());
		}
		updateCompareButton();
	}

	/**
	 * {@inheritDoc}
	 * sets all other versions excluding the second version as possible first versions
	 */
	@Override
	public void setSecondVersion(EntityVersionClientModel version) {
		_secondVersion = version;
		
		for (EntityVersionCompareRowPresenter row : _rowPresenter) {
			// Mirror of setFirstVersion: the row holding the second version can't be picked as
			// first.
			row.setSelectionAsFirstVersionPossible(row.getVersion().getId().getId() != version.getId().getId());
		}
		
		updateCompareButton();
	}

	/**
	 * enables the compare button only if both versions are selected
	 */
	public void updateCompareButton() {
		_view.setCompareButtonEnabled(_firstVersion != null && _secondVersion != null);
	}
	
	@Override
	public void compare() {
		// Does nothing until both versions are chosen.
		if (_firstVersion == null || _secondVersion == null) {
			return;
		}
		
		// the older version is always passed first
		final EntityVersionClientModel version1 = _firstVersion.getId().before(_secondVersion.getId()) ? _firstVersion : _secondVersion;
		final EntityVersionClientModel version2 = _firstVersion.getId().before(_secondVersion.getId()) ? _secondVersion : _firstVersion;
		
		_controller.getWikiCompareData(version1.getId(), version2.getId(), new ErrorHandlingAsyncCallback<String>() {

					@Override
					public void handleSuccess(String result) {
						updateResultInfo(version1, version2);
						
						// A null or empty diff clears the panel and hides the compare options,
						// while the result info still shows both versions.
						if (result != null && !result.isEmpty()) {
							SimplePanel comparePanel = new SimplePanel();
							HTML text = new HTML();
							text.setHTML(result);
							comparePanel.add(text);
							// Applied after the HTML is set, so it works on the images already in
							// the element.
							UserGeneratedHtml.fixImageWidthHeightStyles(text.getElement());
							_view.getWikiComparePanel().setWidget(comparePanel);
							_view.setCompareOptionsVisible(true);
						} else {
							_view.getWikiComparePanel().setWidget(null);
							_view.setCompareOptionsVisible(false);
						}
					}
		});
	}
	
	/**
	 * updates the informational text with the version infos
	 * @param v1 the version to show
	 * @param v2 the second version to show or null if no comparison
	 */
	private void updateResultInfo(@Nonnull EntityVersionClientModel v1, @Nullable EntityVersionClientModel v2) {
		_view.setResultInfoPanelVisible(true);
		_resultInfoPresenter.setVersions(v1, v2);
		_resultInfoPresenter.show(_view.getResultInfoContentPanel());
	}

	@Override
	public void singleVersionSelected(final EntityVersionClientModel version) {
		// The compare options are hidden and info for the one version, with null as the second, is
		// shown before its HTML arrives.
		_view.setCompareOptionsVisible(false);
		updateResultInfo(version, null);
		_controller.getWikiVersionAsHtmlString(version.getId(), new AsyncCallback<String>() {

			@Override
			public void onSuccess(String result) {
				HasOneWidget multiWikiCompanel = _view.getWikiComparePanel();
				SimplePanel comparePanel = new SimplePanel();
				HTML text = new HTML();
				text.setHTML(result);
				comparePanel.add(text);
				multiWikiCompanel.setWidget(comparePanel);
			}

			@Override
			public void onFailure(Throwable caught) {
				// This call uses a plain AsyncCallback, so a failure only clears the panel.
				_view.getWikiComparePanel().setWidget(null);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * call loadVersions for the given page to load the next/previous versions
	 */
	@Override
	public void handlePageChange(int newPage) {
		loadVersions(newPage);
	}
	
	@Override
	public void deleteVersion(EntityVersionClientModel version) {
		_controller.deleteVersion(version.getId(), new ErrorHandlingAsyncCallback<EntityId>() {

			@Override
			@SuppressFBWarnings(value = "UC_USELESS_VOID_METHOD", justification = "method reloads version list")
			public void handleSuccess(EntityId result) {
				// Reloads from page 0 so the list reflects the deletion; the current picks are
				// passed to the new rows unchanged.
				loadVersions(0);
			}
		});
	}
	
	@Override
	public void restoreVersion(EntityVersionClientModel version) {
		_controller.restoreVersion(version.getId(), new ErrorHandlingAsyncCallback<EntityVersionClientModel>() {

			@Override
			@SuppressFBWarnings(value = "UC_USELESS_VOID_METHOD", justification = "method reloads version list")
			public void handleSuccess(EntityVersionClientModel result) {
				// Restore also reloads page 0, which holds the newest version.
				loadVersions(0);
			}
		});
	}
	
}
