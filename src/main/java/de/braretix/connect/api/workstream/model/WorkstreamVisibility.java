/*
 * Immutable wrapper holding a single WorkstreamMessageVisibility value, set once in the
 * constructor and returned unchanged.
 */
package de.braretix.connect.api.workstream.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visibility for a workstream activity.
 */
@ParametersAreNonnullByDefault
public class WorkstreamVisibility
{
    private final WorkstreamMessageVisibility _visibility;

    /**
     * Non-null by the class default; the value, such as PUBLIC or RESTRICTED, is stored without
     * checks.
     */
    public WorkstreamVisibility(final WorkstreamMessageVisibility visibility)
    {
        _visibility = visibility;
    }

    @Nonnull
    public WorkstreamMessageVisibility getVisibility()
    {
        return _visibility;
    }
}
