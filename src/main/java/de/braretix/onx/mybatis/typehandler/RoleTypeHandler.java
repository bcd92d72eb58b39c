package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.permission.client.model.Role;

/**
 * Maps a permission role to its string form (see {@link Role#asString()} and {@link Role#parse(String)}).
 */
public class RoleTypeHandler extends StringBasedTypeHandler<Role> {

    public RoleTypeHandler() {
        // Role::parse reads the column value and Role::asString writes it, so the two must
        // round-trip.
        super(Role::parse, Role::asString);
    }
}
