/*
 * Loads surveys by id through the survey service and wraps each one in a SurveyItem.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.survey.business.SurveyItemHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link SurveyItemHandler} over the {@link SurveyService}.
 */
@Service
public class SurveyItemHandlerImpl implements SurveyItemHandler {

    @Autowired
    private SurveyService _surveyService;

    @Override
    public ImmutableMap<SurveyId, SurveyItem> getByIds(final ImmutableSet<SurveyId> ids) {
        // transformValues gives a lazy view that would build a new SurveyItem on every read, and
        // copyOf builds each one only once. The keys are exactly the ones the service returned.
        return ImmutableMap.copyOf(Maps.transformValues(_surveyService.getSurveysByIds(ids), SurveyItem::new));
    }
}
