/*
 * Lists the ways a member can be added and dispatches on them with a visitor: each constant
 * overrides accept to call its own Visitor method and return that method's result.
 */
package de.braretix.onx.container.presentation.shared.model;

import javax.annotation.Nonnull;

public enum AddMemberOperation
{
	MEMBER
	{
		@Override
		public <R> R accept( final AddMemberOperation.Visitor<R> visitor )
		{
			return visitor.visitMember();
		}
	},
	WAITING_LIST
	{
		@Override
		public <R> R accept( final AddMemberOperation.Visitor<R> visitor )
		{
			return visitor.visitWaitingList();
		}
	},
	ATTENDING
	{
		@Override
		public <R> R accept( final AddMemberOperation.Visitor<R> visitor )
		{
			return visitor.visitAttending();
		}
	},
	MAYBE_ATTENDING
	{
		@Override
		public <R> R accept( final AddMemberOperation.Visitor<R> visitor )
		{
			return visitor.visitMaybeAttending();
		}
	},
	NOT_ATTENDING
	{
		@Override
		public <R> R accept( final AddMemberOperation.Visitor<R> visitor )
		{
			return visitor.visitNotAttending();
		}
	};

	@Nonnull
	public abstract <R> R accept( @Nonnull Visitor<R> visitor );

	/**
	 * A new constant needs a new method here, so every implementing visitor fails to compile until
	 * it handles the case.
	 */
	public interface Visitor<R>
	{
		@Nonnull
		public R visitMember();

		@Nonnull
		public R visitWaitingList();

		@Nonnull
		public R visitAttending();

		@Nonnull
		public R visitMaybeAttending();

		@Nonnull
		public R visitNotAttending();
	}
}
