/*
 * Page listing the albums under a parent item, six per page, next to an upload button. The pager
 * sits at the bottom left and the button panel at the bottom right. A center breadcrumb is added
 * only for parents that are not entities, and an optional small header carries a breadcrumb of the
 * parent and the pictures label. The button opens the new-album popup for the parent. A separate
 * Albums request decides, through the ALBUM_CREATE permission, whether the button panel stays
 * visible.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.BreadCrumbWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.OnxPage;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

public class AlbumsOverviewWidget extends JustBasePageImpl {
	/**
	 * Page size passed to the pager as the limit of each album request.
	 */
	private static final int ALBUMS_PER_PAGE = 6;
	private static final AlbumConstants ALBUM = I18nMediator.ALBUM;

	/**
	 * Holds only the parent id; each page is fetched with the pager's offset and limit, and each
	 * album becomes a badge that is told whether it is the first or last item on the page.
	 */
	private static final class AlbumsOverviewPagingWidgetProvider implements PanelPagingWidgetProvider<Album> {
		private final GlobalId _parentId;

		private AlbumsOverviewPagingWidgetProvider(@Nonnull final GlobalId parentId) {
			_parentId = parentId;
		}

		@Override
		public Widget createItemWidget(final Album data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
			return new AlbumBadgeWidget(data, firstItemOfPage, lastItemOfPage);
		}

		@Override
		public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<Album>> callback) {
			AlbumMediator.getInstance().getAlbumListByParentId(_parentId, offset, limit, callback);
		}
	}

	public AlbumsOverviewWidget(@Nonnull final GlobalId parentId, final boolean displayHeaderAndFooter, @Nonnull final ClientFactory clientFactory) {
		final OnxPage content = new OnxPage();
		final Panel albumsPanel = new FlowPanel();
		final Panel addButtonsPanel = new FlowPanel();
		final JCButton uploadImages = new JCButton(ALBUM.uploadPhotos());
		content.addStyleName("badges-panel");
		uploadImages.addStyleName("btn-block");
		addButtonsPanel.add(uploadImages);
		// Entity parents get no center breadcrumb.
		if (!ItemType.ENTITY.equals(parentId.getType())) {
			BreadCrumbWidget breadcrumb = new BreadCrumbWidget();
			breadcrumb.add(I18nMediator.ALBUM.pictures());
			content.add(ComponentPosition.CENTER, breadcrumb);
		}
		content.add(ComponentPosition.BOTTOM_LEFT, albumsPanel);
		content.add(ComponentPosition.BOTTOM_RIGHT, addButtonsPanel);
		// With header and footer, the header's breadcrumb shows the parent and the pictures label;
		// without them, only the content is shown.
		if (displayHeaderAndFooter) {
			SmallHeaderView headerView = new SmallHeaderViewPresenter(clientFactory).getView();
			BreadCrumbWidget breadCrumb = new BreadCrumbWidget();
			breadCrumb.add(parentId);
			breadCrumb.add(ALBUM.pictures());
			headerView.setBreadcrumb(breadCrumb);
			initWidget(headerView, content);
		} else {
			initWidget(content);
		}
		// update starts loading the first page; the pager is added to the panel before this call.
		PanelPagingWidget<Album> albumPager = new PanelPagingWidget<>(ALBUMS_PER_PAGE, new FlowPanel(), new AlbumsOverviewPagingWidgetProvider(parentId));
		albumsPanel.add(albumPager);
		albumPager.update();
		uploadImages.addClickHandler(new ClickHandler() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(final ClickEvent event) {
				AlbumMediator.getInstance().showNewAlbumPopup(parentId);
			}
		});
		// The button panel is visible until this reply arrives and is then hidden if the parent
		// does not allow ALBUM_CREATE.
		AlbumMediator.getInstance().getAlbumsByParentId(parentId, new ErrorHandlingAsyncCallback<Albums>() {
			@Override
			public void handleSuccess(@SuppressWarnings("hiding") final Albums result) {
				addButtonsPanel.setVisible(result.getMay().contains(StaticAction.ALBUM_CREATE));
			}
		});
	}
}
