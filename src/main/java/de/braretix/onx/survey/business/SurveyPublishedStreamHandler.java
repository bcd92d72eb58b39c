package de.braretix.onx.survey.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;

/**
 * Creates the workstream messages about published surveys.
 */
public interface SurveyPublishedStreamHandler extends WorkstreamMessageHandler<SurveyPublished> {
}
