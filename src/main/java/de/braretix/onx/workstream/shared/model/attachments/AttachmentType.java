package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.collect.Ordering;

/**
 * The kinds of media content that can be attached.
 */
public enum AttachmentType {
    /**
     * Every constant must also be in DEFAULT_ORDERING; an explicit ordering throws on a value it
     * does not list.
     */
    PHOTO,
    DRIVE_DOCUMENT;

    /**
     * Orders photos before drive documents.
     */
    public static final Ordering<AttachmentType> DEFAULT_ORDERING = Ordering.explicit(PHOTO, DRIVE_DOCUMENT);
}
