/*
 * Starts deleting an account, either the person given as `_personId` or, when that is null, the
 * logged-in user identified by the password from `getPassword`. `call` (also run on click) first
 * asks the entity member service for an admin transfer model. `TransferEntityAdminRightsCallback`
 * uses that model to delete at once, ask for confirmation first, or show only a popup listing
 * entities where the person is still admin. `deleteAccount` then picks the superadmin or the
 * password request by the same null check. `DeleteAccountCallback` either navigates or logs out,
 * and shows admin-entity errors through `createMessageForAdminEntites`.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.ellebex.toro.account.shared.model.StillAdminInEntitiesException;
import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.LinkUtil;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityMemberClientService;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityAdminTransferModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class DeletePersonClickHandler implements ClickHandler, Callback
{
	private final ProfileConstants _profileI18nConstants;
	/**
	 * Null means the current user is deleting their own account with a password; non-null selects
	 * the superadmin deletion path and the person-based transfer model lookup.
	 */
	private final PersonId _personId;
	private final EventManager _eventManager;

	public DeletePersonClickHandler(
			@Nullable final PersonId personId,
			@Nonnull final EventManager eventManager,
			@Nonnull final ProfileConstants profileI18nConstants)
	{
		_personId = personId;
		_eventManager = eventManager;
		_profileI18nConstants = profileI18nConstants;
	}

	@Override
	public void onClick(final ClickEvent event)
	{
		call();
	}

	@Override
	public void call()
	{
		// The password is read once here and carried in the callback, so the later delete sends
		// this same value rather than reading the field again.
		final String password = getPassword();
		final TransferEntityAdminRightsCallback callback = new TransferEntityAdminRightsCallback(password);
		final EntityMemberClientService entityMemberClientService = ClientFactoryImpl.INSTANCE.entityMemberClientFactory()
				.clientService();
		if (_personId != null)
		{
			entityMemberClientService.getEntityAdminTransferModel(_personId, callback);
		}
		else
		{
			entityMemberClientService.getEntityAdminTransferModel(password, callback);
		}
	}

	/**
	 * Subclasses supply the entered password. A blank value skips the "really delete" confirmation
	 * when there are no admin entities.
	 */
	protected abstract String getPassword();

	/**
	 * Both branches use a fresh `DeleteAccountCallback`. The password argument is ignored when
	 * `_personId` is set.
	 */
	private void deleteAccount(final String password)
	{
		if (_personId != null)
		{
			PersonMediator.getInstance().deleteAccountAsSuperadmin(_personId, new DeleteAccountCallback());
		}
		else
		{
			PersonMediator.getInstance().deleteAccount(password, new DeleteAccountCallback());
		}
	}

	/**
	 * Builds the error or notice panel. Entities with full info become hyperlinks to their
	 * overview; bare ids become plain labels. Callers fill only one of the two collections and
	 * pass an empty set for the other. A null transfer person adds the generic hint instead of the
	 * transfer notice.
	 */
	private FlowPanel createMessageForAdminEntites(
			final Collection<EntityInfo> entities,
			final Collection<EntityId> entityIds,
			final PersonTeaserModel personForAdminRights)
	{
		final FlowPanel messagePanel = new FlowPanel();
		messagePanel.add(new Label(I18nMediator.EXCEPTION.stillAdminInEntites()));
		for (final EntityInfo entity : entities)
		{
			final FlowPanel linkPanel = new FlowPanel();
			linkPanel.add(new Hyperlink(entity.getName(), EntityOverviewHandler.token(entity.getId())));
			messagePanel.add(linkPanel);
		}
		for (final EntityId id : entityIds)
		{
			final FlowPanel linkPanel = new FlowPanel();
			linkPanel.add(new Label(id.asString()));
			messagePanel.add(linkPanel);
		}
		if (personForAdminRights == null)
		{
			messagePanel.add(new Label(I18nMediator.EXCEPTION.stillAdminInEntitiesHint()));
		}
		else
		{
			// The full name is HTML-escaped because the link string is placed into an `HTML`
			// widget.
			final Link profileLink = new Link(
					SafeHtmlUtils.htmlEscape(personForAdminRights.getFullName()),
					ReactProfileComponent.token(personForAdminRights.getId()));
			messagePanel.add(
					new HTML(I18nMediator.PROFILE_MSG.adminRightsWillBeTransferredTo(
							LinkUtil.getLinkString(profileLink, true, false))));
		}
		return messagePanel;
	}


	private final class DeleteAccountCallback extends ErrorHandlingAsyncCallback<Void>
	{
		@Override
		public void handleSuccess(final Void result)
		{
			WidgetUtil.showPopUp(2, I18nMediator.PROFILE.personDeleted());
			// This counts as an admin deletion only when a person id is set and differs from the
			// logged-in id. A null id, or deleting one's own id, takes the self-deletion branch.
			if (_personId != null && !_personId.equals(LoginManagerImpl.getInstance().getPersonId()))
			{
				// it's admin deleting user
				History.newItem(StartPageHandler.token());
			}
			else
			{
				// user is deleting himself
				LoginManagerImpl.fireLogoutEvent(_eventManager);
				// The redirect home runs 5000 ms after the logout event is fired, not immediately.
				new Timer()
				{
					@Override
					public void run()
					{
						LoginManagerImpl.redirectToHome();
					}
				}.schedule(5000);
			}
		}

		@Override
		public void handleFailure(final Throwable cause)
		{
			// Both known exceptions pass null as the transfer person, so the panel ends with the
			// hint text. Any other failure goes to the default error handling.
			if (cause instanceof StillAdminInEntitiesException)
			{
				final StillAdminInEntitiesException saie = (StillAdminInEntitiesException) cause;
				final FlowPanel message = createMessageForAdminEntites(saie.getEntities(), ImmutableSet.of(), null);
				WidgetUtil.showPopUp(1, message);
			}
			else if (cause instanceof AdminRoleForEntitiesException)
			{
				final AdminRoleForEntitiesException arfee = (AdminRoleForEntitiesException) cause;
				final FlowPanel message = createMessageForAdminEntites(ImmutableSet.of(), arfee.getEntityIds(), null);
				WidgetUtil.showPopUp(1, message);
			}
			else
			{
				super.handleFailure(cause);
			}
		}
	}

	private class TransferEntityAdminRightsCallback extends ErrorHandlingAsyncCallback<EntityAdminTransferModel>
	{
		private final String _password;

		TransferEntityAdminRightsCallback(final String password)
		{
			_password = password;
		}

		@Override
		public void handleSuccess(final EntityAdminTransferModel result)
		{
			// A null model, a null list or an empty list all mean the person administers no
			// entities, so deletion may proceed.
			if (result == null || result.getAdminEntities() == null || result.getAdminEntities().isEmpty())
			{
				// With a non-blank password the user must confirm first. With a blank one the
				// delete request is sent straight away.
				if (!StringUtil.isBlank(_password))
				{
					/* confirm popup */
					ConfirmPopup.makeConfirmPopup(new Label(_profileI18nConstants.reallyDeleteAccount()),
							new ClickHandler()
							{
								@SuppressFBWarnings(value = "UC_USELESS_VOID_METHOD", justification = "method actually deletes the account!")
									@Override
								public void onClick(final ClickEvent event)
								{
									deleteAccount(_password);
								}
							}).show();
				}
				else
				{
					deleteAccount(_password);
				}
			}
			else
			{
				final FlowPanel message = createMessageForAdminEntites(result.getAdminEntities(), ImmutableSet.of(), result
						.getPersonForAdminRightsTransfer());
				// With a successor for the admin rights, the panel doubles as a confirmation whose
				// OK deletes. Without one, only an informational popup is shown and nothing is
				// deleted.
				if (result.getPersonForAdminRightsTransfer() != null)
				{
					/* confirm popup */
					ConfirmPopup.makeConfirmPopup(message,
							new ClickHandler()
							{
								@SuppressFBWarnings(value = "UC_USELESS_VOID_METHOD", justification = "method actually deletes the account!")
									@Override
								public void onClick(final ClickEvent event)
								{
									deleteAccount(_password);
								}
							}).show();
				}
				else
				{
					WidgetUtil.showPopUp(0, message);
				}
			}
		}
	}
}
