/*
 * The cascade deletion step for surveys. For each deleted parent that is a GlobalId, it looks up
 * that parent's surveys. It first asks the cascade delete service to delete whatever depends on
 * those surveys, and then it has the survey service delete the surveys themselves.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.survey.business.SurveyDeletionHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link SurveyDeletionHandler}: the surveys of deleted items are deleted, after
 * the items that depend on them.
 */
@Service
public class SurveyDeletionHandlerImpl implements SurveyDeletionHandler {

    @Autowired
    private SurveyService _surveyService;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Parent ids of other ItemId types are skipped.
        for (final GlobalId parentId : Iterables.filter(parentIds, GlobalId.class)) {
            final ImmutableSet<SurveyId> surveyIds = _surveyService.getSurveyIdsByParentId(parentId);
            // No surveys means nothing to cascade, so both calls below are left out.
            if (!surveyIds.isEmpty()) {
                _cascadeDeleteService.cascadeDelete(surveyIds, deletionContext);
                _surveyService.deleteDependentSurveys(surveyIds, parentId, deletionContext);
            }
        }
    }
}
