package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

/**
 * The survey module of an item: a page of its surveys and whether the user may create one.
 */
public class SurveyModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    private GlobalId _parentId;

    /**
     * The limit and offset with which the page in _surveys was fetched.
     */
    private int _currentLimit;

    private int _currentOffset;

    private ListAndCount<SurveyTeaser> _surveys;

    private boolean _mayCreateSurvey;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    SurveyModuleData() {
    }

    public SurveyModuleData(@Nonnull final GlobalId parentId, final int currentLimit, final int currentOffset,
            @Nonnull final ListAndCount<SurveyTeaser> surveys, final boolean mayCreateSurvey) {
        _parentId = parentId;
        _currentLimit = currentLimit;
        _currentOffset = currentOffset;
        _surveys = surveys;
        _mayCreateSurvey = mayCreateSurvey;
    }

    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    public int getCurrentLimit() {
        return _currentLimit;
    }

    public int getCurrentOffset() {
        return _currentOffset;
    }

    @Nonnull
    public ListAndCount<SurveyTeaser> getSurveys() {
        return _surveys;
    }

    public boolean isMayCreateSurvey() {
        return _mayCreateSurvey;
    }

    /**
     * The module is shown when there are surveys or the user may create one.
     */
    @Override
    public boolean hasData() {
        return !_surveys.isEmpty() || _mayCreateSurvey;
    }
}
