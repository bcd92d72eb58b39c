/*
 * Shows a reviewer choice as a type-ahead whose suggestions come from a ReviewerSolrSuggestOracle
 * for this entity and review stage. The superclass constructor calls createPersonSelector, which
 * builds _personSelect and forwards each value change to the presenter as a PersonId. reset
 * empties the field, resetToDefault restores _defaultSelection when one is set, and getValue reads
 * the id of the chosen suggestion.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.PersonSelectWidget;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.presentation.client.ReviewerSolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reviewer row with a type-ahead whose suggestions are the potential reviewers of the entity at
 * this review stage.
 */
public class ReviewerSelectionViewTypeAhead extends AbstractReviewerSelectionView {

    /**
     * Assigned in createPersonSelector, which runs inside the superclass constructor; it must have
     * no initializer, or that would reset it afterwards.
     */
    private PersonSelectWidget _personSelect;

    public ReviewerSelectionViewTypeAhead(@Nonnull final Presenter presenter, @Nonnull final ClientFactory clientFactory,
            @Nonnull final EntityId entityId, final int reviewStage) {
        // createPersonSelector runs during this call, so _personSelect already exists once the
        // constructor returns.
        super(presenter, clientFactory, entityId, reviewStage);
    }

    @Override
    @Nonnull
    protected Widget createPersonSelector() {
        // Suggestions are limited to potential reviewers of this entity at this review stage.
        _personSelect = new PersonSelectWidget(new ReviewerSolrSuggestOracle(_entityId, getReviewStage()));
        _personSelect.addStyleName("review-select");
        _personSelect.addValueChangeHandler(new ValueChangeHandler<PersonSuggest>() {
            @Override
            public void onValueChange(final ValueChangeEvent<PersonSuggest> event) {
                // Passes the id instead of the suggestion, so the presenter receives either a
                // PersonId or null.
                _presenter.valueChanged(getValue());
            }
        });
        return _personSelect;
    }

    @Override
    public void reset() {
        _personSelect.setText("");
        // The text and the value are cleared separately; passing false fires no ValueChangeEvent,
        // so the presenter is not told of the reset.
        _personSelect.setValue(null, false);
    }

    @Override
    @CheckForNull
    public PersonId getValue() {
        final PersonSuggest value = _personSelect.getValue();
        // An empty field gives null rather than an id.
        return value != null ? value.getId() : null;
    }

    @Override
    public void resetToDefault() {
        if (_defaultSelection != null) {
            _personSelect.initValue(_defaultSelection);
        } else {
            reset();
        }
    }
}
