/*
 * Kinds of workstream attachment; the attachment classes pass one of these to
 * WorkstreamAttachment.
 */
package de.braretix.connect.api.workstream.model;

public enum AttachmentType {
    IMAGE,
    DOCUMENT,
    EXTERNAL_VIDEO,
    INTERNAL_VIDEO,
    INTERNAL_LINK,
    EXTERNAL_LINK,
    MAILTO_LINK,
    POLL;
}
