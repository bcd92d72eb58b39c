/*
 * Builds a compact badge for one album: a small clickable thumbnail and a title hyperlink both
 * lead to the album's overview token, followed by label and value detail rows. The isFirst and
 * isLast flags go straight to BadgeWidgetBase.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;

import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.BadgeWidgetBase;
import de.braretix.onx.common.shared.util.StringUtil;

public class AlbumBadgeWidget extends BadgeWidgetBase {

    private static final AlbumConstants ALBUM = I18nMediator.ALBUM;

    public AlbumBadgeWidget(final Album album, final boolean isFirst, final boolean isLast) {
        super(isFirst, isLast);
        final String token = AlbumOverviewHandler.token(album.getId());
        // An album without a cover image passes a null filename, leaving the choice of fallback
        // picture to ImageUrlUtil.
        final String imageFilename = album.getAlbumImage() == null ? null : album.getAlbumImage().getFilename();
        final Image image = new Image(ImageUrlUtil.getFullAlbumImageUrl(ImageSize.SMALL, imageFilename));
        image.addStyleName("clickable");
        image.addClickHandler(ClientFactoryImpl.INSTANCE.historyManager().createNewItemHandler(token));
        setImage(image);
        addDetailsRow(ALBUM.albumName() + ":", new Hyperlink(album.getTitle(), token));
        // Description, location and owner rows appear only when that value is present, while title
        // and photo count rows are always added, so the set of rows varies from album to album.
        if (!StringUtil.isBlank(album.getDescription())) {
            addDetailsRow(ALBUM.albumDescription() + ":", album.getDescription());
        }
        if (!StringUtil.isBlank(album.getLocation())) {
            addDetailsRow(ALBUM.albumLocation() + ":", album.getLocation());
        }
        // Concatenating with "" turns the numeric image count into the String that this
        // addDetailsRow overload takes.
        addDetailsRow(ALBUM.photos() + ":", "" + album.getImageCount());

        if (album.getOwner() != null) {
            addDetailsRow(ALBUM.authorAlbum() + ":", PersonUtil.profileLink(album.getOwner(), ClientFactoryImpl.INSTANCE, PersonUtil.PopupOption.WITH_POPUP));
        }
    }

}
