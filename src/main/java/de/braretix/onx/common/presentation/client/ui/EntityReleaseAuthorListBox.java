/*
 * Drop-down of candidate authors for an entity. The constructor asynchronously requests potential
 * authors from the search mediator and appends them to the list box. It also keeps _backingList at
 * the same indices as the list box items, so a selected index leads straight to its model. When
 * the user changes the selection, that model goes to the presenter, or the presenter is reset when
 * no model matches. Selections pushed in through setSelected reuse an existing entry or insert a
 * new one at the top, keeping both lists aligned.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.model.AuthorSelectionModelImpl;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.presentation.client.CommonSearchMediator;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class EntityReleaseAuthorListBox extends ListBox implements EntityReleaseAuthorSelectionView {

	/**
	 * Page size of the author request, which always starts at offset 0, so at most 100 candidates
	 * are asked for.
	 */
	private static final int MAX_AUTHORS_IN_LIST = 100;

	/**
	 * Entry i is the model behind list box item i; every add or insert must touch both lists at
	 * the same index, or selections map to the wrong author.
	 */
	private final List<AuthorSelectionModel> _backingList = new ArrayList<>();

	public EntityReleaseAuthorListBox(@Nonnull final EntityId entityId,
			@Nonnull final EntityReleaseAuthorSelectionPresenter presenter) {
		CommonSearchMediator.getInstance().getPotentialAuthorsForEntity(entityId, 0, MAX_AUTHORS_IN_LIST,
				new AsyncCallback<ListAndCount<PersonSuggest>>() {

			@Override
			public void onSuccess(final ListAndCount<PersonSuggest> persons) {
				for (final PersonSuggest p : persons) {
					final AuthorSelectionModelImpl model = new AuthorSelectionModelImpl(p);
					// An author already present, for example one inserted by setSelected before
					// the results arrived, is matched by id and only renamed, so no duplicate row
					// appears.
					final int listIndex = getListIndexOf(model);
					if (listIndex < 0) {
						_backingList.add(model);
						addItem(model.getName(), model.getId().toString());
					} else {
						_backingList.get(listIndex).setName(model.getName());
						setItemText(listIndex, p.getName());
					}
				}
			}

			@Override
			public void onFailure(final Throwable caught) {
				// On failure the list keeps whatever entries it already has; the error is only
				// logged.
				LoggingUtil.error(this, "ERROR: " + caught.getMessage());

			}
		});

		addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(final ChangeEvent event) {
				// Null when nothing is selected (index -1) or the index lies past the backing
				// list.
				final AuthorSelectionModel selectedPerson = getSelectedPerson();
				if (selectedPerson != null) {
					presenter.setSelected(selectedPerson);
				} else {
					presenter.resetToDefault();
				}
			}
		});
	}

	@CheckForNull
	private AuthorSelectionModel getSelectedPerson() {
		final int selectedIndex = getSelectedIndex();
		if (selectedIndex >= 0 && selectedIndex < _backingList.size()) {
			return _backingList.get(selectedIndex);
		} else {
			return null;
		}
	}

	/**
	 * Linear search comparing PersonId values; returns the first matching position, or -1 when the
	 * id is not present.
	 */
	private int getListIndexOf(@Nonnull final AuthorSelectionModel person) {
		int index = 0;
		for (final AuthorSelectionModel candidate : _backingList) {
			if (candidate.getId().equals(person.getId())) {
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	public void setSelected(final AuthorSelectionModel selected) {
		// An unknown author is inserted at index 0 in both lists, shifting the others down; with
		// entries [A, B], selecting C gives [C, A, B] and selects index 0.
		int selectedIndex = getListIndexOf(selected);
		if (selectedIndex < 0) {
			selectedIndex = 0;

			// keep list box items aligned with the backing list
			_backingList.add(selectedIndex, selected);
			insertItem(selected.getName(), selected.getId().toString(), selectedIndex);
		}
		// Also refreshes the text of an existing entry, so a changed name shows up.
		setItemText(selectedIndex, selected.getName());
		setSelectedIndex(selectedIndex);
	}

}
