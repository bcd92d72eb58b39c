package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;

/**
 * Creates the workstream messages about comments on images.
 */
public interface ImageCommentedStreamHandler extends WorkstreamMessageHandler<ImageCommented> {
}
