/*
 * Tracks which authorities of a fixed list are selected and connects that state to a view and a
 * listener. The constructor seeds a mutable map of selected items keyed by unique key; show builds
 * the view from the client factory only when some authority is visible. The view reports clicks
 * through authoritySelected and authorityDeselected, which update the map and then pass a fresh
 * copy of the selected keys to the optional SelectionChangedHandler. Set the handler before the
 * user clicks, since earlier changes are not replayed.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AuthorityListPresenter implements AuthorityListView.AuthorityListViewPresenter {

	private final AdministrationClientFactory _clientFactory;

	private final ImmutableList<PersonRoleListItem> _authorities;

	private final Map<String, PersonRoleListItem> _selectedAuthorities;

	@CheckForNull
	private AuthorityListView.SelectionChangedHandler _handler;

	public AuthorityListPresenter(
			final AdministrationClientFactory clientFactory,
			final ImmutableList<PersonRoleListItem> authorities,
			final ImmutableSet<String> selectedAuthorities) {

		_clientFactory = clientFactory;
		_authorities = authorities;

		// Keeps only the authorities whose TO_UNIQUE_KEY value is in selectedAuthorities. Example:
		// items keyed a, b, c with selected {b, x} give the map {b}, and x is dropped. uniqueIndex
		// throws if two kept items share a key.
		_selectedAuthorities = Maps.newHashMap(
				FluentIterable.from(authorities)
						.filter(
								Predicates.compose(
										Predicates.in(selectedAuthorities),
										PersonRoleListItem.TO_UNIQUE_KEY))
						.uniqueIndex(PersonRoleListItem.TO_UNIQUE_KEY));
	}

	@Nonnull
	private AuthorityListView createView() {
		// Every authority is handed to the view with its selected flag, and the view decides which
		// rows it shows.
		final AuthorityListView view = _clientFactory.getAuthorityListView(this);

		for (final PersonRoleListItem authority : _authorities) {
			view.addAuthority(
					authority,
					_selectedAuthorities.containsKey(authority.getUniqueKey()));
		}

		return view;
	}

	@Override
	public void authorityDeselected(final PersonRoleListItem authority) {
		// Removing a key that is absent leaves the map unchanged, but the handler is still
		// notified.
		_selectedAuthorities.remove(authority.getUniqueKey());
		notify(authority);
	}

	@Override
	public void authoritySelected(final PersonRoleListItem authority) {
		_selectedAuthorities.put(authority.getUniqueKey(), authority);
		notify(authority);
	}

	private void notify(final PersonRoleListItem authority) {
		if (_handler != null) {
			// getSelected copies the keys, so the set the handler keeps does not change on later
			// clicks.
			_handler.onSelectionChanged(getSelected(), authority);
		}
	}

	public void setSelectionChangedHandler(final AuthorityListView.SelectionChangedHandler handler) {
		_handler = handler;
	}

	@Nonnull
	public ImmutableSet<String> getSelected() {
		return ImmutableSet.copyOf(_selectedAuthorities.keySet());
	}

	public boolean isContainsVisibleAuthorities() {
		return Iterables.any(
				_authorities,
				PersonRoleListItem.IS_VISIBLE);
	}

	@Nonnull
	public AuthorityListPresenter show(final HasWidgets.ForIsWidget parentWidget) {
		// Passing null means there is no section to show or hide.
		return show(parentWidget, null);
	}

	@Nonnull
	public AuthorityListPresenter show(final HasWidgets.ForIsWidget parentWidget, @Nullable final HasVisibility section) {
		final boolean containsVisibleAuthorities = isContainsVisibleAuthorities();

		// With no visible authority no view is created or added, so the presenter gets no clicks
		// from it.
		if (containsVisibleAuthorities) {
			parentWidget.add(createView());
		}

		if (section != null) {
			section.setVisible(containsVisibleAuthorities);
		}

		return this;
	}
}
