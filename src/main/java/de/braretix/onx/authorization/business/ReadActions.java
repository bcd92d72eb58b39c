/*
 * Builds, once at class initialisation, a lookup from component type to its read action, gathered
 * from the static, entity and item action enums, and answers lookups from that map.
 */
package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.component.ComponentType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReadActions {
    public static final ImmutableMap<ComponentType, Action> READ_ACTIONS = createReadActionsMap();

    @CheckForNull
    public static Action readActionFor(@Nullable ComponentType componentType) {
        // A type with no entry, including null, yields null from the immutable map rather than an
        // exception.
        return READ_ACTIONS.get(componentType);
    }

    @Nonnull
    private static ImmutableMap<ComponentType, Action> createReadActionsMap() {
        // The set drops any action listed twice and keeps first-seen order.
        ImmutableSet<Action> actions = ImmutableSet.<Action>builder()
                .add(StaticAction.values())
                .add(StaticEntityAction.values())
                .add(StaticItemAction.values())
                .build();
        ImmutableMap.Builder<ComponentType, Action> result = ImmutableMap.builder();
        for (Action action : actions) {
            ComponentType componentType = action.getComponentType();
            // Actions with no component type, or that are not read actions, get no entry.
            if (componentType != null && action.isReadAction()) {
                result.put(componentType, action);
            }
        }
        // Guava's builder rejects duplicate keys here, so two read actions sharing one component
        // type would make class initialisation fail.
        return result.build();
    }
}
