/*
 * Maps each member migration choice to the event attendance role it stands for, which getRole
 * returns; both constants carry a fixed, non-null role.
 */
package de.braretix.onx.container.presentation.shared;

import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;

public enum MemberWorkflowMigrationOption
{
	MEMBER_TO_ATTENDEE( EntityMemberRole.EVENT_IS_ATTENDING ),
	MEMBER_TO_UNDECIDED( EntityMemberRole.EVENT_IS_MAYBE_ATTENDING );

	private final EntityMemberRole _role;

	MemberWorkflowMigrationOption( @Nonnull final EntityMemberRole role )
	{
		_role = role;
	}

	@Nonnull
	public EntityMemberRole getRole()
	{
		return _role;
	}
}
