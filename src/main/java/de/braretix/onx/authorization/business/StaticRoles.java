package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

/**
 * All static roles: the predefined ones and the permission roles.
 */
public final class StaticRoles {

    /**
     * Every static role, predefined roles first.
     */
    public static final ImmutableList<StaticRole> VALUES = ImmutableList.<StaticRole> builder()
            .add(StaticPredefinedRole.values())
            .add(StaticPermissionRole.values())
            .build();

    /**
     * The static roles by name.
     */
    public static final ImmutableMap<String, StaticRole> NAME_MAP = Maps.uniqueIndex(VALUES, StaticRole::getName);

    /**
     * There are no instances. Maps.uniqueIndex throws at class load if two static roles share a
     * name, so each new role needs an unused name.
     */
    private StaticRoles() {
    }
}
