package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Something attached to a workstream message: an image, a link or a drive document. An attachment
 * that is not saved yet has no id.
 */
public abstract class Attachment implements Serializable {

    /**
     * Changing this value makes attachments serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @return the id of the attached item, null if it is not saved yet
     */
    @CheckForNull
    public abstract ItemId getId();

    /**
     * The Visitor design pattern.
     */
    public abstract <T> T accept(@Nonnull AttachmentVisitor<T> visitor);
}
