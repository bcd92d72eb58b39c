/*
 * Shows one album's images as a paged grid of teaser widgets, with width columns and height rows
 * on each page. The nested pager asks the paging provider for each page. The provider fetches the
 * images through the album mediator, gives the page to the optional page-load handler and then
 * returns it to the pager, which places the items row by row. The pager is updated when update is
 * called, when the album id changes, or, while the widget is attached, when an image-deleted event
 * names the same album. Callers can collect the ids of teasers marked for deletion on the current
 * page.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.ImageDeletedEvent;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.AbstractPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AlbumWidget extends Composite {

	@UiTemplate("templates/AlbumWidget.ui.xml")
	interface AlbumWidgetUIBinder extends UiBinder<HTMLPanel, AlbumWidget> {
	}

	/**
	 * Receives each loaded page before the pager gets the same result, so the receiver can react
	 * to the page's contents, such as its permissions.
	 */
	public interface AlbumPageLoadHandler {
		void onLoadAlbumPage(@Nonnull ListAndCount<AlbumImage> page);
	}

	/**
	 * Reads _albumId on every request, so after setAlbumId the next page load already fetches the
	 * new album.
	 */
	private final class AlbumPagingWidgetProvider implements PagingWidgetProvider<AlbumImage> {
		@Override
		public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<AlbumImage>> callback) {
			AlbumMediator.getInstance().getImageListByAlbumId(_albumId, offset, limit, new ErrorHandlingAsyncCallback<ListAndCount<AlbumImage>>() {
				@Override
				public void handleSuccess(@SuppressWarnings("hiding") final ListAndCount<AlbumImage> result) {
					// The handler is optional and a null handler is skipped; it runs before
					// callback.onSuccess, so its work is done before the pager builds the items.
					if (_albumPageLoadHandler != null) {
						_albumPageLoadHandler.onLoadAlbumPage(result);
					}
					callback.onSuccess(result);
				}
			});
		}
	}

	public interface CancelClickHandler extends ClickHandler {

	}

	/**
	 * Passed to every teaser the pager creates; the image argument may be null.
	 */
	public interface ImageClickCallback {
		void onClick(@Nullable AlbumImage image);
	}

	private static final AlbumWidgetUIBinder UI_BINDER = GWT.create(AlbumWidgetUIBinder.class);

	/**
	 * Shown in place of the pager panel when a load returns no data, and hidden again when the
	 * content area is cleared.
	 */
	@UiField
	Label _noTextBoxLabel;

	@UiField
	Panel _pagerPanel;

	private AlbumId _albumId;

	/**
	 * Number of columns per grid row; together with _height it gives the page size.
	 */
	private final int _width;

	private final int _height;

	private final AlbumPager _pager;

	private ImageClickCallback _imageClickCallback;

	private AlbumPageLoadHandler _albumPageLoadHandler = null;

	private final EventManager _eventManager;
	/**
	 * Records the listeners registered in onLoad so that onUnload can remove exactly those
	 * listeners from the event manager.
	 */
	private final EventManager.EventManagerHelper _eventManagerHelper;

	public AlbumWidget(@Nonnull final AlbumId albumId, final int width, final int height, final boolean showInsertImage, final boolean showImageTitle,
			@Nonnull final EventManager eventManager) {
		// The template must be bound first, because _pagerPanel is a UiField and is used at the
		// end of the constructor.
		initWidget(UI_BINDER.createAndBindUi(this));
		_eventManager = eventManager;
		_eventManagerHelper = new EventManager.EventManagerHelper(eventManager);
		_albumId = albumId;
		_width = width;
		_height = height;
		// Page size is columns times rows; for example, width 4 and height 3 give 12 images per
		// page.
		_pager = new AlbumPager(_width * _height, showInsertImage, showImageTitle, new AlbumPagingWidgetProvider());
		_pagerPanel.add(_pager);

	}

	/**
	 * Replaces the album and reloads right away; the provider reads the new id on its next
	 * request.
	 */
	public void setAlbumId(@Nonnull final AlbumId albumId) {
		_albumId = albumId;
		update();
	}

	public void update() {
		_pager.update();
	}

	/**
	 * Scans only the widgets of the page now shown, so marks on other pages are not included;
	 * widgets that are not teasers are skipped, and the list is empty when nothing is marked.
	 */
	@Nonnull
	public List<AlbumImageId> getToDeleteImages() {
		List<AlbumImageId> result = new ArrayList<>();
		for (Widget w : _pager.getContentArea()) {
			if (w instanceof ImageTeaserWidget) {
				ImageTeaserWidget i = (ImageTeaserWidget) w;
				if (i.isDeleteSelected()) {
					result.add(i.getImage().getId());
				}
			}
		}
		return result;
	}

	/**
	 * Read only when teasers are created, so teasers already shown keep the callback they were
	 * built with until the next page load.
	 */
	public void setImageClickCallback(@Nullable final ImageClickCallback imageClickCallback) {
		_imageClickCallback = imageClickCallback;
	}

	public void setAlbumPageLoadHandler(@Nullable final AlbumPageLoadHandler albumPageLoadHandler) {
		_albumPageLoadHandler = albumPageLoadHandler;
	}

	/**
	 * Lays out items in a FlexTable grid; _row and _col are the cursor for the next free cell and
	 * are valid only between a clear and the following items.
	 */
	private class AlbumPager extends AbstractPagingWidget<AlbumImage, FlexTable> {
		private final boolean _showInsertImage;
		private final boolean _showImageTitle;
		private int _row = 0;
		private int _col = 0;

		public AlbumPager(final int itemPerPage, final boolean showInsertImage, final boolean showImageTitle, @Nonnull final PagingWidgetProvider<AlbumImage> widgetProvider) {
			super(itemPerPage, new FlexTable(), new FlexTable(), widgetProvider);
			_showInsertImage = showInsertImage;
			_showImageTitle = showImageTitle;
		}

		@Override
		protected void clearContentArea(final FlexTable contentArea) {
			contentArea.removeAllRows();
			_noTextBoxLabel.setVisible(false);
			_pagerPanel.setVisible(true);
			_row = 0;
			_col = 0;
		}

		@Override
		protected void createItem(final FlexTable contentArea, final AlbumImage data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
			contentArea.setWidget(_row, _col, new ImageTeaserWidget(data, _imageClickCallback, _showInsertImage, _showImageTitle, _eventManager));
			_col++;
			if (_col >= _width) {
				_row++;
				_col = 0;
			}
		}

		@Override
		protected void createNoDataView(final FlexTable contentArea) {
			_noTextBoxLabel.setVisible(true);
			_pagerPanel.setVisible(false);
		}
	}

	/**
	 * True only when at least one image on the page allows ALBUM_DELETE; a null result or a max
	 * count of zero or less gives false without looking at the images.
	 */
	static boolean isDeleteImageVisible(@Nullable final ListAndCount<AlbumImage> result) {
		if (result != null && result.getMaxCount() > 0) {
			for (AlbumImage image : result) {
				if (image.getMay().contains(StaticAction.ALBUM_DELETE)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Registered on every attach; deletions in other albums are ignored, and a match reloads
		// the current page through the pager.
		_eventManagerHelper.registerListener(ImageDeletedEvent.class, event -> {
			if (_albumId.equals(event.getAlbumId())) {
				_pager.update();
			}
		});
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Removes the listeners added in onLoad, so a detached widget no longer reloads on
		// deletions.
		_eventManagerHelper.onUnloadRemoveHandlersFromManager();
	}
}
