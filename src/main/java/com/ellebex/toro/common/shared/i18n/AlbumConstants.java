/*
 * Declares the argument-free texts of the album pages and the image upload as methods of a dynamic
 * message interface. The key prefix and the dictionary name at interface level group these
 * entries. Each method stands for one entry, carries its English default text and is marked to
 * return a non-null string. Methods are kept in alphabetical order of their names, so a new text
 * belongs at its sorted position.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of the albums and the image upload.
 */
@Properties.KeyPrefix("Album/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("AlbumConstants")
public interface AlbumConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Album")
    @Nonnull
    String album();

    @Properties.DefaultValue("Album description")
    @Nonnull
    String albumDescription();

    @Properties.DefaultValue("Album location")
    @Nonnull
    String albumLocation();

    @Properties.DefaultValue("Album name")
    @Nonnull
    String albumName();

    @Properties.DefaultValue("Album overview page")
    @Nonnull
    String albumOverviewPage();

    @Properties.DefaultValue("Album successfully deleted")
    @Nonnull
    String albumSuccessfullyDeleted();

    /**
     * alignLeft, alignRight and alignTopBottom are three sibling placement labels whose defaults
     * differ only in their last words.
     */
    @Properties.DefaultValue("Align left")
    @Nonnull
    String alignLeft();

    @Properties.DefaultValue("Align right")
    @Nonnull
    String alignRight();

    @Properties.DefaultValue("Align top bottom")
    @Nonnull
    String alignTopBottom();

    @Properties.DefaultValue("Author album")
    @Nonnull
    String authorAlbum();

    @Properties.DefaultValue("Close picture upload dialog")
    @Nonnull
    String closePictureUploadDialog();

    @Properties.DefaultValue("Delete image")
    @Nonnull
    String deleteImage();

    @Properties.DefaultValue("Height")
    @Nonnull
    String height();

    /**
     * Counterpart of showAdditionalSettings further down; the two defaults differ only in their
     * first word, so a translation should keep them parallel.
     */
    @Properties.DefaultValue("Hide additional settings")
    @Nonnull
    String hideAdditionalSettings();

    @Properties.DefaultValue("Horizontal space")
    @Nonnull
    String horizontalSpace();

    @Properties.DefaultValue("Image settings")
    @Nonnull
    String imageSettings();

    @Properties.DefaultValue("Images")
    @Nonnull
    String images();

    /**
     * Counterpart of unlockAspectRatio; both defaults share the words "aspect ratio", and a
     * translation should keep the two aligned.
     */
    @Properties.DefaultValue("Lock aspect ratio")
    @Nonnull
    String lockAspectRatio();

    /**
     * Has the same default as DocumentConstants.moduleConfigurationMay and
     * DateAndTimeConstants.may. It sits under this interface's own key prefix, so it is a separate
     * entry that can be changed without touching the others.
     */
    @Properties.DefaultValue("May")
    @Nonnull
    String moduleConfigurationMay();

    @Properties.DefaultValue("My albums")
    @Nonnull
    String myAlbums();

    /**
     * noImagesUploadedYet and noImagesUploadedYetAddOne are two separate entries for the empty
     * state; only the second default adds a prompt to upload.
     */
    @Properties.DefaultValue("No images uploaded yet")
    @Nonnull
    String noImagesUploadedYet();

    @Properties.DefaultValue("No images uploaded yet add one")
    @Nonnull
    String noImagesUploadedYetAddOne();

    @Properties.DefaultValue("No photos selected to delete")
    @Nonnull
    String noPhotosSelectedToDelete();

    @Properties.DefaultValue("Notify other users")
    @Nonnull
    String notifyOtherUsers();

    @Properties.DefaultValue("Photos")
    @Nonnull
    String photos();

    /**
     * picture and pictures hold the singular and the plural as separate entries; no method here
     * picks between them by count.
     */
    @Properties.DefaultValue("Picture")
    @Nonnull
    String picture();

    @Properties.DefaultValue("Pictures")
    @Nonnull
    String pictures();

    @Properties.DefaultValue("Really want to delete album")
    @Nonnull
    String reallyWantToDeleteAlbum();

    @Properties.DefaultValue("Really want to delete photo")
    @Nonnull
    String reallyWantToDeletePhoto();

    /**
     * Of the three confirmation texts, only this default is a full question with punctuation. The
     * two entries above carry short phrase-like defaults.
     */
    @Properties.DefaultValue("Do you really want to delete the selected images?")
    @Nonnull
    String realyWantToDeleteSelectedImages();

    @Properties.DefaultValue("Select or create album")
    @Nonnull
    String selectOrCreateAlbum();

    @Properties.DefaultValue("Show additional settings")
    @Nonnull
    String showAdditionalSettings();

    @Properties.DefaultValue("Title")
    @Nonnull
    String title();

    @Properties.DefaultValue("Unlock aspect ratio")
    @Nonnull
    String unlockAspectRatio();

    @Properties.DefaultValue("Upload photos")
    @Nonnull
    String uploadPhotos();

    @Properties.DefaultValue("Width")
    @Nonnull
    String width();


}
