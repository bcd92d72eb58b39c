/*
 * Global item id of a survey; it reports ItemType.SURVEY and sends visitors to their survey case.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * The id of a survey.
 */
public class SurveyId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public SurveyId() {
    }

    public SurveyId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.SURVEY;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * The Long is unboxed for the constructor, so a null argument throws NullPointerException
     * instead of producing an id.
     */
    @Nonnull
    public static SurveyId valueOf(@Nonnull final Long id) {
        return new SurveyId(id);
    }

}
