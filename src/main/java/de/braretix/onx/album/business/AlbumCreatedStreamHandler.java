package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;

/**
 * Creates the workstream messages about new albums.
 */
public interface AlbumCreatedStreamHandler extends WorkstreamMessageHandler<AlbumCreated> {
}
