package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The declaration of a person role in the PERSON_ROLES of the configuration file; hidden roles are
 * only shown to those who may see hidden roles. Equal to every declaration of the same role.
 */
public final class ConfPersonRole extends ConfStatement {

    /**
     * Only the role takes part in equals and hashCode; the hidden flag and the position do not.
     */
    private final PersonRole _role;

    private final boolean _hidden;

    public ConfPersonRole(@Nullable final ConfFilePosition pos, @Nonnull final PersonRole role, final boolean hidden) {
        super(pos);
        _role = role;
        _hidden = hidden;
    }

    @Nonnull
    public PersonRole getRole() {
        return _role;
    }

    public boolean isHidden() {
        return _hidden;
    }

    /**
     * The file node decides how the role is kept; this statement only hands itself over.
     */
    @Override
    public void addTo(final ConfFileNode n) {
        n.addPersonRole(this);
    }

    @Override
    public int hashCode() {
        return _role.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Two declarations of one role with different hidden flags or positions compare equal, so
        // hashCode must use the role alone.
        return obj instanceof ConfPersonRole && ((ConfPersonRole) obj)._role.equals(_role);
    }

    @Override
    public String toString() {
        return _role.getName() + (_hidden ? "[hidden]" : "");
    }
}
