/*
 * Asynchronous counterpart that GWT pairs with MultiPersonSelectionRemoteService. Each method has
 * the same name and leading parameters plus a trailing AsyncCallback, and it returns at once.
 * Results, including a thrown ServiceException, arrive later through the callback's onSuccess or
 * onFailure, so any signature change must be made in both interfaces.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.PersonDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MultiPersonSelectionRemoteServiceAsync
{
	void getSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult, int from, int to,
			@Nonnull AsyncCallback<ListAndCount<PersonDetails>> callback );

	void addContactsToSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult, int from, int to,
			@Nonnull AsyncCallback<PersonSelectionChangeResult> callback );

	void addMembersOfEntityToSelectedPersonList( @Nonnull ImmutableSet<Person> completeResult,
			@Nullable EntityId entityId, int from, int to,
			MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction checkAction,
			@Nonnull AsyncCallback<PersonSelectionChangeResult> callback );
}
