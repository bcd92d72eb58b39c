/*
 * Presents an image attachment. The base gets the image's id, the given URL and the IMAGE type.
 * This class adds like and comment counts from the ImageAttachment and a URL pattern supplied by
 * the caller.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;

import javax.annotation.Nonnull;

public class WorkstreamImageAttachment extends WorkstreamAttachment {

    private final int _likeCount;
    private final int _commentCount;
    private final String _urlPattern;

    public WorkstreamImageAttachment(@Nonnull ImageAttachment imageAttachment, @Nonnull String url, @Nonnull String urlPattern) {
        // The id is passed through ObjectUtil.checkNotNull and cast to ItemId to satisfy the
        // base's non-null id.
        super((ItemId) ObjectUtil.checkNotNull(imageAttachment.getId()), url, AttachmentType.IMAGE);

        _likeCount = imageAttachment.getLikeCount();
        _commentCount = imageAttachment.getCommentCount();
        _urlPattern = urlPattern;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    public int getCommentCount() {
        return _commentCount;
    }

    @Nonnull
    public String getUrlPattern() {
        return _urlPattern;
    }

}
