package de.braretix.onx.workstream.shared.util;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.workstream.shared.model.MultiWorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Helpers for {@link WorkstreamFilterMessageType}s.
 */
public final class WorkstreamFilterMessageTypes {

    private WorkstreamFilterMessageTypes() {
        // utility class
    }

    /**
     * @return the single message type or the group of message types with the given name, null if
     *         there is none
     */
    @CheckForNull
    public static WorkstreamFilterMessageType valueOf(@Nullable final String name) {
        // Unlike Enum.valueOf, a null or unknown name gives null instead of an exception.
        if (name == null) {
            return null;
        }
        // Single types are searched first, so a group with the same name as a single type could
        // never be found.
        for (final WorkstreamMessageType type : WorkstreamMessageType.values()) {
            // The match is exact and case-sensitive.
            if (type.name().equals(name)) {
                return type;
            }
        }
        for (final MultiWorkstreamFilterMessageType type : MultiWorkstreamFilterMessageType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return all message types the given filter message types stand for, null if none are given
     *         (i.e. messages of any type are selected)
     */
    @CheckForNull
    public static ImmutableSet<WorkstreamMessageType> toMessageTypes(
            @Nullable final Set<? extends WorkstreamFilterMessageType> filterMessageTypes) {
        // An empty set counts like null: no filter at all, rather than a filter matching nothing.
        if (filterMessageTypes == null || filterMessageTypes.isEmpty()) {
            return null;
        }
        // toSet drops overlaps between groups and keeps the first-seen order. For example, a group
        // {A, B} plus the single type A gives {A, B}.
        return FluentIterable.from(filterMessageTypes)
                .transformAndConcat(WorkstreamFilterMessageType.GET_MESSAGE_TYPES)
                .toSet();
    }
}
