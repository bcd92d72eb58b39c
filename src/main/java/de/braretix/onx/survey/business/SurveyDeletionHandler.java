package de.braretix.onx.survey.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the surveys of deleted items.
 */
public interface SurveyDeletionHandler extends DeletionHandler {
}
