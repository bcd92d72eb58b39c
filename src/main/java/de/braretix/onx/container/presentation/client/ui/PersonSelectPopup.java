package de.braretix.onx.container.presentation.client.ui;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Selection of person(details) from a list
 *
 * This popup keeps the current selection of persons
 */
public abstract class PersonSelectPopup extends JCDialogBox implements MultiPersonSelect {

	/**
	 * Currently selected persons
	 */
	private ImmutableSet<Person> _currentSelection = ImmutableSet.of();

	/**
	 * Construct dialog box
	 *
	 * @param initialSelectedPersons
	 *            initial selected persons
	 *
	 * @param autoHide
	 *            true if the dialog should be automatically closed when the
	 *            user clicks outside of it.
	 * @param modal
	 *            true if keyboard and mouse events for widgets not contained by
	 *            the dialog should be ignored.
	 */
	public PersonSelectPopup(@Nonnull final ImmutableSet<Person> initialSelectedPersons, final boolean autoHide,
			final boolean modal) {
		super(autoHide, modal);
		// The given set is stored as it is. The field is only replaced and never changed in place.
		_currentSelection = initialSelectedPersons;
	}

	@Override
	public ImmutableSet<Person> getCurrentSelection() {
		return _currentSelection;
	}

	@Override
	public void setCurrentSelection(final ImmutableSet<Person> currentSelection) {
		_currentSelection = currentSelection;
	}

	@Override
	public ImmutableSet<Person> addCurrentSelection(final ImmutableSet<PersonId> newPersons) {
		// New ids are placed in front of the existing selection. Because ImmutableSet keeps the
		// first equal element, a duplicate keeps the newly built Person and the order in which it
		// was first inserted.
		_currentSelection =
				ImmutableSet.<Person> builder()
										.addAll(FluentIterable.from(newPersons).transform(new Function<PersonId, Person>() {

											@Override
											public Person apply(final PersonId personId) {
												return new Person(personId);
											}
										}))
										.addAll(_currentSelection).build();
		return _currentSelection;
	}

	@Override
	public ImmutableSet<Person> removeCurrentSelection(final ImmutableSet<Person> deletePersons) {
		// Removal relies on Person equality, so the Person passed in must equal the stored one.
		// Persons that are not in the selection are ignored.
		_currentSelection = ImmutableSet.copyOf(Sets.difference(_currentSelection, deletePersons));
		return _currentSelection;
	}

}
