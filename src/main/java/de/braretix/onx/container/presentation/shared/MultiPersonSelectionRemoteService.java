/*
 * Declares the GWT RPC service for building a multi-person selection. Each call sends the caller's
 * complete person set with a from/to range. It returns either a ListAndCount of person details or
 * a PersonSelectionChangeResult carrying a complete set plus a shown ListAndCount, and failures
 * come back as ServiceException.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.PersonDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@RemoteServiceRelativePath( MultiPersonSelectionRemoteService.URL )
public interface MultiPersonSelectionRemoteService extends RemoteService
{
	/**
	 * The path the client proxy sends calls to, relative to the module base URL through the
	 * annotation above.
	 */
	String URL = "/multipersonselection";

	/**
	 * Ties each check choice for addMembersOfEntityToSelectedPersonList to a fixed
	 * StaticEntityAction, returned by getAction.
	 */
	public enum AddSelectedPersonListCheckAction
	{
		ENTITY_MEMBER_ADD_TO_INVITEE_LIST( StaticEntityAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST ), ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST(
				StaticEntityAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST );

		private final Action _action;

		AddSelectedPersonListCheckAction( @Nonnull final Action action )
		{
			_action = action;
		}

		@Nonnull
		public Action getAction()
		{
			return _action;
		}
	}

	@Nonnull
	ListAndCount<PersonDetails> getSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult, int from, int to )
			throws ServiceException;

	@Nonnull
	PersonSelectionChangeResult addContactsToSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult, int from,
			int to ) throws ServiceException;

	/**
	 * The entityId may be null, unlike the person set.
	 */
	@Nonnull
	PersonSelectionChangeResult addMembersOfEntityToSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult,
			@Nullable EntityId entityId, int from, int to, AddSelectedPersonListCheckAction checkAction )
			throws ServiceException;
}
