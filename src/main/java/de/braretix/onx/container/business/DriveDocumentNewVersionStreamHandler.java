package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

/**
 * Creates the workstream messages about new versions of documents in the drive of an entity.
 */
public interface DriveDocumentNewVersionStreamHandler extends WorkstreamMessageHandler<DriveDocumentNewVersion> {
}
