package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;

/**
 * Creates the workstream messages about comments on documents in the drive of an entity.
 */
public interface DriveDocumentCommentStreamHandler extends WorkstreamMessageHandler<DriveDocumentComment> {
}
