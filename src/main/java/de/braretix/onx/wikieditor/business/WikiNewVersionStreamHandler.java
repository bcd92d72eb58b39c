package de.braretix.onx.wikieditor.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

/**
 * Creates the workstream messages about new versions of wiki editors.
 */
public interface WikiNewVersionStreamHandler extends WorkstreamMessageHandler<WikiVersionCreated> {
}
