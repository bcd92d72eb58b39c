/*
 * Serializable result pairing a set of actions with a MyMemberStatus; both are fixed by the
 * two-argument constructor and only read through getters.
 */
package de.braretix.onx.container.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.MyMemberStatus;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class EventMembershipChangeResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ImmutableSet<Action> _actions;
	private MyMemberStatus _memberStatus;

	@Deprecated
	public EventMembershipChangeResult()
	{
	}

	public EventMembershipChangeResult( @Nonnull final ImmutableSet<Action> actions,
			@Nonnull final MyMemberStatus memberStatus )
	{
		_actions = actions;
		_memberStatus = memberStatus;
	}

	@Nonnull
	public ImmutableSet<Action> getActions()
	{
		return _actions;
	}

	@Nonnull
	public MyMemberStatus getMemberStatus()
	{
		return _memberStatus;
	}

	@Override
	public String toString()
	{
		//@formatter:off
		return MoreObjects.toStringHelper( this )
				.add("actions", _actions)
				.add("memberStatus", _memberStatus)
				.toString();
		//@formatter:on
	}
}
