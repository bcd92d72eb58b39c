/*
 * Carries what a profile menu shows: a person teaser, a list of languages, a set of allowed system
 * actions and a list of app ids. It is built either by the four-argument constructor or by the
 * deprecated empty constructor followed by setters. The collections are Guava immutable types, so
 * holders can only swap a whole collection through a setter, never edit one in place.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.ellebex.toro.common.shared.model.Language;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Data for the profile menu: the current person, the available languages, the allowed system actions and the
 * available app ids.
 */
@ParametersAreNonnullByDefault
public class ProfileMenu implements Serializable {

	/**
	 * Fixed serialization id; serialized instances keep matching it while the field layout keeps
	 * its meaning.
	 */
	private static final long serialVersionUID = 1L;

	private PersonTeaserModel _person;

	private ImmutableList<Language> _languages;

	private ImmutableSet<Action> _allowedSystemActions;

	private ImmutableList<AppId> _availableAppIds;

	/**
	 * Leaves all four fields null until setters run; with no setter for available app ids, that
	 * list stays null on this path.
	 */
	@Deprecated
	public ProfileMenu() {
	}

	/**
	 * Keeps the given references as they are; nothing is copied or checked for null here.
	 */
	public ProfileMenu(final PersonTeaserModel person, final ImmutableList<Language> languages,
			final ImmutableSet<Action> allowedSystemActions, final ImmutableList<AppId> availableAppIds) {
		_person = person;
		_languages = languages;
		_allowedSystemActions = allowedSystemActions;
		_availableAppIds = availableAppIds;
	}

	@Nonnull
	public PersonTeaserModel getPerson() {
		return _person;
	}

	public void setPerson(@Nullable final PersonTeaserModel person) {
		_person = person;
	}

	@Nonnull
	public ImmutableList<Language> getLanguages() {
		return _languages;
	}

	public void setLanguages(final ImmutableList<Language> languages) {
		_languages = languages;
	}

	@Nonnull
	public ImmutableSet<Action> getAllowedSystemActions() {
		return _allowedSystemActions;
	}

	public void setAllowedSystemActions(final ImmutableSet<Action> allowedSystemActions) {
		_allowedSystemActions = allowedSystemActions;
	}

	/**
	 * Unlike the other getters this carries no non-null marker, and the list can only be set
	 * through the full constructor.
	 */
	public ImmutableList<AppId> getAvailableAppIds() {
		return _availableAppIds;
	}

	@Override
	public String toString() {
		// Lists every field by name; MoreObjects prints a null field as "null".
		return MoreObjects.toStringHelper(this).add("person", _person).add("languages", _languages)
				.add("allowedSystemActions", _allowedSystemActions).add("availableAppIds", _availableAppIds)
				.toString();
	}

}
