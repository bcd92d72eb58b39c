package de.braretix.onx.workstream.business;

import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;

/**
 * Handles the postings of the workstreams.
 */
public interface MicroblogPostingHandler extends WorkstreamMessageHandler<MicroblogPosting> {
}
