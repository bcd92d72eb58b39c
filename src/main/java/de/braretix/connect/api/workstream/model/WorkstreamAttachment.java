/*
 * Base of the attachment API models: an item id, a URL and an AttachmentType, all declared
 * non-null and fixed at construction. Subclasses derive the id from their source attachment and
 * choose the type.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

public class WorkstreamAttachment
{
    private final ItemId _id;
    private final String _url;
    private final AttachmentType _type;

    public WorkstreamAttachment(@Nonnull ItemId id, @Nonnull String url, @Nonnull AttachmentType type) {
        _url = url;
        _type = type;
        _id = id;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Nonnull
    public AttachmentType getType() {
        return _type;
    }

    @Nonnull
    public ItemId getId() {
        return _id;
    }
}
