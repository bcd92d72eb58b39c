/*
 * Declares the translatable texts of the comments module; each method is one text with the
 * "Comment/Constants/" key prefix, and its default value applies when no translation is stored.
 */
package de.braretix.onx.comments.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Comment/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("CommentConstants")
public interface CommentConstants extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("Comment")
    String comment();

    /**
     * Has the same default as comment() but its own key, so the label can be translated
     * separately.
     */
    @Nonnull
    @Properties.DefaultValue("Comment")
    String commentLabel();

    @Nonnull
    @Properties.DefaultValue("Edit comment")
    String editCommentHeadline();

    @Nonnull
    @Properties.DefaultValue("Error fetching comments")
    String errorFetchingComments();

    /**
     * Confirmation text shown before a comment is deleted.
     */
    @Nonnull
    @Properties.DefaultValue("Sure to delete")
    String sureToDelete();

    @Nonnull
    @Properties.DefaultValue("Write acomment")
    String writeAComment();
}
