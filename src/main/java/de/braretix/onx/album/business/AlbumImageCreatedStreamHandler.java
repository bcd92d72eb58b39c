package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;

/**
 * Creates the workstream messages about new images.
 */
public interface AlbumImageCreatedStreamHandler extends WorkstreamMessageHandler<AlbumImageCreated> {
}
