/*
 * Declares the album and image texts that need arguments. Each default contains numbered
 * placeholders, and the method's parameters fill them. The feed message entries take the album
 * and, where present, the picture or image word. The size, length and type entries take numbers or
 * a type list.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Parameterized texts of the albums and the image upload.
 */
@Properties.KeyPrefix("Album/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("AlbumMessages")
public interface AlbumMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("created the album {0}.")
    @Nonnull
    String feedMessageAlbumCreated(String arg0);

    /**
     * The default names {1} before {0}, so the second argument, the picture, appears first in the
     * sentence, while callers still pass the album first.
     */
    @Properties.DefaultValue("commented on the picture {1} in the album {0}.")
    @Nonnull
    String feedMessageNamedImageCommented(String arg0, String arg1);

    @Properties.DefaultValue("added the picture {1} to the album {0}.")
    @Nonnull
    String feedMessageNamedImageCreated(String arg0, String arg1);

    @Properties.DefaultValue("commented on a {1} in the album {0}.")
    @Nonnull
    String feedMessageUnamedImageCommented(String arg0, String arg1);

    @Properties.DefaultValue("added a {1} to the album {0}.")
    @Nonnull
    String feedMessageUnnamedImageCreated(String arg0, String arg1);

    /**
     * Both placeholders are int parameters; for a call with 800 and 600, the default reads "The
     * maximum size is 800 x 600 pixels."
     */
    @Properties.DefaultValue("The maximum size is {0} x {1} pixels.")
    @Nonnull
    String maxDimension(int arg0, int arg1);

    @Properties.DefaultValue("The title may have at most {0} characters.")
    @Nonnull
    String titleExceedMaximumLength(int arg0);

    @Properties.DefaultValue("You can upload pictures of the type {0}.")
    @Nonnull
    String youCanUplaodPictureType(String arg0);


}
