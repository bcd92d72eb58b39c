/*
 * Info box that shows random images of a parent item's albums as a loop of small thumbnails, each
 * linking to its image overview. A single instance is created lazily and shared; every getInstance
 * call refreshes it with the given albums. setAlbums rebuilds the linked label, the thumbnails,
 * the add action and the empty-state message from the Albums data and its permissions. While the
 * box is attached, an image-deleted event for the same parent fetches the albums again and passes
 * them to setAlbums.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.ImageDeletedEvent;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.LoopWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public final class AlbumsComponentWidget extends InfoBoxWidget {
	private static final AlbumConstants ALBUM = I18nMediator.ALBUM;
	private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

	/**
	 * Shared by all callers and never reset, so there is only one box at a time for the whole
	 * client.
	 */
	private static AlbumsComponentWidget _instance = null;

	@UiTemplate("templates/AlbumsComponentWidgetContent.ui.xml")
	interface AlbumsComponentWidgetContentUIBinder extends UiBinder<HTMLPanel, AlbumsComponentWidgetContent> {
	}

	private static final AlbumsComponentWidgetContentUIBinder CONTENT_UI_BINDER = GWT.create(AlbumsComponentWidgetContentUIBinder.class);

	/**
	 * Template-bound content; its UiFields are package-private so the outer class can fill them
	 * directly.
	 */
	public static class AlbumsComponentWidgetContent extends Composite {

		@UiField
		LoopWidget _imageLoop;

		@UiField
		Panel _noElementsPanel;

		public AlbumsComponentWidgetContent() {
			initWidget(CONTENT_UI_BINDER.createAndBindUi(this));
		}
	}

	private final AlbumsComponentWidgetContent _content = new AlbumsComponentWidgetContent();
	/**
	 * Set by setAlbums; the deletion listener and the new-album handler both use the current
	 * value.
	 */
	private GlobalId _parentId = null;

	private final EventManager.EventManagerHelper _eventManagerHelper;

	private AlbumsComponentWidget(@Nonnull final EventManager eventManager) {
		_eventManagerHelper = new EventManager.EventManagerHelper(eventManager);
		setContent(_content);
		setLabel(ALBUM.images());
	}

	@Nonnull
	public static AlbumsComponentWidget getInstance(@Nonnull final Albums albums, @Nonnull final EventManager eventManager) {
		if (_instance == null) {
			_instance = new AlbumsComponentWidget(eventManager);

		}
		_instance.setAlbums(albums);
		return _instance;
	}

	/**
	 * Can be called repeatedly, so each part it fills is cleared or replaced first.
	 */
	public void setAlbums(@Nonnull final Albums albums) {
		_parentId = albums.getParentId();
		setLabel(AlbumsOverviewHandler.linkToAlbums(ALBUM.images(), _parentId));
		final List<Widget> images = new ArrayList<>();
		for (AlbumImage i : albums.getRandomImages()) {
			images.add(createImage(i));
		}
		_content._imageLoop.setWidgets(images);
		// Clearing the actions first keeps repeated calls from adding the add icon twice.
		clearActions();
		final Set<Action> may = albums.getMay();
		final boolean mayAdd = may.contains(StaticAction.ALBUM_CREATE);
		// The icon needs both ALBUM_CREATE and ALBUM_SHOW_ACTIONS, while the empty-state link
		// needs only ALBUM_CREATE; with may = {ALBUM_CREATE} there is no icon, but an empty box
		// still offers the link.
		if (mayAdd && may.contains(StaticAction.ALBUM_SHOW_ACTIONS)) {
			addActionIcon(JucoIconTypes.ADD, _newAlbumClickHandler, BASIC.add());
		}
		// Emptied on every call, so an old message does not stay once images exist or stack on
		// repeated calls.
		_content._noElementsPanel.clear();
		if (images.isEmpty()) {
			_content._noElementsPanel.add(
					mayAdd
							? WidgetUtil.insertNoHistoryHyperlink(ALBUM.noImagesUploadedYetAddOne(), _newAlbumClickHandler)
							: new Label(ALBUM.noImagesUploadedYet()));
		}
	}

	@Nonnull
	private Widget createImage(@Nonnull final AlbumImage i) {
		AnchorPanel result = new AnchorPanel();
		result.add(new Image(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.SMALL, i.getFilename())));
		result.setTargetHistoryToken(ImageOverviewHandler.token(i.getId()));
		return result;
	}

	/**
	 * Reads _parentId when the click happens, so the popup always targets the parent of the latest
	 * setAlbums call.
	 */
	private final ClickHandler _newAlbumClickHandler = new ClickHandler() {
		@Override
		public void onClick(final ClickEvent event) {
			AlbumMediator.getInstance().showNewAlbumPopup(_parentId);
		}
	};

	@Override
	protected void onLoad() {
		super.onLoad();
		_eventManagerHelper.registerListener(ImageDeletedEvent.class, new EventListener<ImageDeletedEvent>() {
			@Override
			public void handleEvent(final ImageDeletedEvent event) {
				// Ignores events for other parents and events that arrive while no parent id is
				// set; a match reloads the full Albums object and rebuilds the box from it.
				if (_parentId != null && _parentId.equals(event.getParentId())) {
					AlbumMediator.getInstance().getAlbumsByParentId(_parentId, new ErrorHandlingAsyncCallback<Albums>() {
						@Override
						public void handleSuccess(@SuppressWarnings("hiding") final Albums result) {
							setAlbums(result);
						}
					});
				}

			}
		});
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		_eventManagerHelper.onUnloadRemoveHandlersFromManager();
	}
}
