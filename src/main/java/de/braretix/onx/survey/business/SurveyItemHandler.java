package de.braretix.onx.survey.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

/**
 * Provides surveys as items.
 */
public interface SurveyItemHandler extends ItemHandler<SurveyId, SurveyItem> {
}
