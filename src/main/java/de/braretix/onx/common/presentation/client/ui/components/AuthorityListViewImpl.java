package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View that displays group or role assignments of a
 * person.
 * 
 */
@ParametersAreNonnullByDefault
public class AuthorityListViewImpl extends Composite implements AuthorityListView {

	/**
	 * {@link UiBinder} definition of
	 * {@link AuthorityListViewImpl AuthorityListViewImpl}.
	 */
	@UiTemplate("templates/AuthorityListViewImpl.ui.xml")
	interface AuthorityListViewUIBinder extends UiBinder<Widget, AuthorityListViewImpl> {}

	/**
	 * {@link UiBinder} definition instance of
	 * {@link AuthorityListViewImpl AuthorityListViewImpl}.
	 */
	private static final AuthorityListViewUIBinder UI_BINDER = GWT.create(AuthorityListViewUIBinder.class);

	/** Presenter notified about selection changes in this view. */
	private final AuthorityListViewPresenter _presenter;

	/** {@link FlowPanel FlowPanel} that holds the authority rows. */
	@UiField
	FlowPanel _list;

	/**
	 * Initializes new instance of this class with given {@code presenter}.
	 * 
	 * @param presenter
	 */
	public AuthorityListViewImpl(
			final AuthorityListViewPresenter presenter) {
		// The presenter is assigned before binding so it is already set when rows are added.
		_presenter = presenter;
		initWidget(UI_BINDER.createAndBindUi(this));
	}

	/**
	 * Adds the given {@link PersonRoleListItem}.
	 * 
	 * @param authority the {@link PersonRoleListItem} to display
	 * @param value if the authority is selected
	 */
	@Override
	public void addAuthority(final PersonRoleListItem authority, final boolean value) {

		// skip authorities that are not visible
		if (!authority.getModifier().isVisible()) {
			// Hidden authorities get no row, but their selection is still held by the presenter.
			return;
		}

		final AuthorityListRowView authorityListItem = createRowView(authority, value);

		authorityListItem.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// Reads the checkbox value after the click to decide direction, so the presenter
				// sees the new state.
				if (authorityListItem.getValue()) {
					_presenter.authoritySelected(authority);
				} else {
					_presenter.authorityDeselected(authority);
				}
			}
		});
		_list.add(authorityListItem);
	}

	/**
	 * Creates the standard-widget to display current item. It might be
	 * configured and disabled.
	 * 
	 * @param authority authority to display
	 * @param value if the authority is set for the person
	 */
	@Nonnull
	private AuthorityListRowView createRowView(
			final PersonRoleListItem authority,
			final boolean value) {
		// create basic view
		if (authority.getModifier().isForced()) {
			// Forced items ignore value and always show as checked.
			return AuthorityListRowView.forced(authority.getName());
		} else {
			return AuthorityListRowView.normal(authority.getName(), value);
		}
	}

}
