/*
 * Type-ahead author picker for one entity, with its suggestions served by an
 * EntityAuthorSolrSuggestOracle built for that entity. Picking a suggestion wraps it in a new
 * AuthorSelectionModelImpl and hands that to the presenter. A null value resets the presenter
 * instead. setSelected from the presenter only writes the author's name into the input.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.common.presentation.client.model.AuthorSelectionModelImpl;
import de.braretix.onx.container.presentation.client.ui.PersonSelectWidget;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.presentation.client.EntityAuthorSolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.Nonnull;

public class EntityReleaseAuthorTypeAhead extends PersonSelectWidget implements EntityReleaseAuthorSelectionView {

	public EntityReleaseAuthorTypeAhead(@Nonnull final EntityId entityId,
			@Nonnull final EntityReleaseAuthorSelectionPresenter presenter) {
		super(new EntityAuthorSolrSuggestOracle(entityId));

		addValueChangeHandler(new ValueChangeHandler<PersonSuggest>() {

			@Override
			public void onValueChange(final ValueChangeEvent<PersonSuggest> event) {
				// A null event or null value, such as a cleared selection, counts as no author and
				// resets the presenter to its default.
				if (event != null && event.getValue() != null) {
					presenter.setSelected(new AuthorSelectionModelImpl(event.getValue()));
				} else {
					presenter.resetToDefault();
				}
			}
		});
		// Adds the review-select CSS class to the widget's root element.
		getElement().addClassName("review-select");

	}

	@Override
	public void setSelected(final AuthorSelectionModel selected) {
		// Only the visible text changes here; this method passes no new model to the presenter.
		setText(selected.getName());
	}

}
