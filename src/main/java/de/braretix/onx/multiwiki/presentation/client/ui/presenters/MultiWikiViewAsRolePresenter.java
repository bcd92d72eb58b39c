/*
 * Lets the user view the wiki as a chosen role and store that role as a personal default. init
 * fills the view with the roles and selects the default. A selection updates the view and tells
 * the change handler. Saving sends the selected role to the person settings service asynchronously
 * and, on success, makes it the new default.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentFactory;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewAsRoleView;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiViewAsRolePresenter implements MultiWikiViewAsRoleView.Presenter
{

	private final MultiWikiViewAsRoleView _view;
	private final ViewAsRoleChangeHandler _changeHandler;
	private final PersonSettingsControllerAsync _personSettingsController;
	private String _selectedRole;
	/**
	 * May be null. Objects.equals is used below so that a null selection is shown as the default
	 * when the default is also null.
	 */
	private String _defaultRole;
	private final PopupHelper _popupHelper;
	private final ClientLogger _logger;

	public interface ViewAsRoleChangeHandler
	{
		public void viewAsRole(@Nullable final String role);
	}

	public MultiWikiViewAsRolePresenter(final MultiWikiComponentFactory componentFactory, final ViewAsRoleChangeHandler changeHandler)
	{
		_changeHandler = changeHandler;
		_personSettingsController = componentFactory.personSettingsController();
		_popupHelper = componentFactory.popupHelper();
		_logger = componentFactory.clientLogger();
		_view = componentFactory.viewAsRoleView(this);
	}

	public void init(final ImmutableSet<String> roles, @Nullable final String defaultRole)
	{
		_defaultRole = defaultRole;
		_view.init(roles);
		setSelectedRole(defaultRole);
		// The role selector is offered only when at least one role exists.
		_view.showRolesSelectable(!roles.isEmpty());
	}

	public void showIn(final AcceptsOneWidget container)
	{
		container.setWidget(_view);
	}

	@Override
	public void onRoleSelected(final String role)
	{
		setSelectedRole(role);
		// The view is updated before the handler is told, so the handler sees the new state on
		// screen.
		_changeHandler.viewAsRole(role);
	}

	private void setSelectedRole(@Nullable final String role)
	{
		_selectedRole = role;
		_view.showIsDefaultRole(Objects.equals(_defaultRole, role));
		_view.showSelectedRole(role);
	}

	@CheckForNull
	public String getSelectedRole()
	{
		return _selectedRole;
	}

	public void setEnabled(final boolean enabled)
	{
		_view.setEnabled(enabled);
	}

	@Override
	public void saveCurrentRoleAsDefault()
	{
		// Sends the current selection, which may be null. Failures are reported through the popup
		// helper and logger by the callback base class, and the local default is left unchanged.
		_personSettingsController.setRoleToViewMultiWiki(_selectedRole, new ErrorHandlingAsyncCallback<Void>(_popupHelper, _logger)
		{
			@Override
			public void handleSuccess(final Void result)
			{
				// Reads _selectedRole when the reply arrives, not the value that was sent.
				_defaultRole = _selectedRole;
				// Applying the selection again refreshes the view's default-role marker.
				setSelectedRole(_selectedRole);
			}
		});
	}

}
