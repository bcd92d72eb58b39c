/*
 * Lists the options offered on a person's profile, each bound to an Action or to none. TO_ACTION
 * turns an option into that action, and ALL holds every constant in declaration order.
 */
package de.braretix.onx.person.presentation.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ProfileOption {
	/**
	 * START_CHAT, ACCEPT_INVITATION and DECLINE_INVITATION carry no action, so getAction returns
	 * null for them.
	 */
	START_CHAT(null),
	ADD_CONTACT(StaticAction.PERSON_ADD_CONTACT),
	REMOVE_INVITATION(StaticAction.PERSON_REMOVE_INVITATION),
	REMOVE_CONTACT(StaticAction.PERSON_REMOVE_CONTACT),
	EDIT_ACCOUNT_SETTINGS(StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS),
	ADMIN_BLOCK_PROFILE(StaticAction.PERSON_BLOCK),
	ADMIN_ACTIVATE_PROFILE(StaticAction.PERSON_ACTIVATE),
	ADMIN_DELETE_WITHOUT_PASSWORD(StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD),
	ACCEPT_INVITATION(null),
	DECLINE_INVITATION(null);

	/**
	 * Delegates to getAction, so options without an action map to null.
	 */
	public static final Function<ProfileOption, Action> TO_ACTION = new NullPermeableFunction<ProfileOption, Action>() {
		@Override
		public Action applySafe(final ProfileOption option) {
			return option.getAction();
		}
	};
	public static final ImmutableSet<ProfileOption> ALL = ImmutableSet.copyOf(values());

	private final Action _action;//can be null

	private ProfileOption(@Nullable final Action action){
		_action = action;
	}

	@CheckForNull
	public Action getAction(){
		return _action;
	}
}
