package de.braretix.onx.multiwiki.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The user chose the role as which a multi wiki is shown; null stands for the user's own view.
 */
public class MultiWikiRoleSelectedEvent extends AbstractImmutableEqualsObject implements ClientEvent {

    private final String _role;

    /**
     * A null role is allowed and getRole returns it unchanged. The role is handed to the
     * superclass as well as kept in the field.
     */
    public MultiWikiRoleSelectedEvent(@Nullable final String role) {
        super(role);
        _role = role;
    }

    @CheckForNull
    public String getRole() {
        return _role;
    }
}
