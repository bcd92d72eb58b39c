/*
 * Adapts a DBSurvey to the Item interface so that generic item code can handle surveys. The id and
 * parent id are read from the wrapped survey on each call. The module type is always
 * StaticComponentType.SURVEY, and visitors are sent to their survey case.
 */
package de.braretix.onx.survey.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;

/**
 * A survey as an {@link Item}; its parent is the item it belongs to.
 */
public class SurveyItem implements Item<SurveyId> {

    /**
     * Held by reference, so changes to the survey show through getId and getParentId.
     */
    private final DBSurvey _survey;

    public SurveyItem(@Nonnull final DBSurvey survey) {
        _survey = survey;
    }

    @Nonnull
    public DBSurvey getSurvey() {
        return _survey;
    }

    @Override
    public SurveyId getId() {
        return _survey.getId();
    }

    @Override
    public GlobalId getParentId() {
        return _survey.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.SURVEY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
