package de.braretix.onx.drive.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;

import javax.annotation.Nonnull;

/**
 * The actions on the files of the drive whose permissions are published to the drive service.
 */
public enum DriveAction {
    /** Reading the files of an item. */
    READ("read", StaticAction.DOCUMENT_READ),

    /** Adding and changing the files of an item. */
    WRITE("write", StaticAction.DOCUMENT_CREATE);

    /**
     * The actions of all drive actions.
     */
    public static final ImmutableSet<Action> ALL_ACTIONS = ImmutableSet.<Action> of(StaticAction.DOCUMENT_READ,
            StaticAction.DOCUMENT_CREATE);

    private final String _name;

    private final Action _action;

    private DriveAction(final String name, final Action action) {
        // The names become the JSON keys of the published permissions. A duplicate name would
        // overwrite another action's expression.
        _name = name;
        _action = action;
    }

    /**
     * @return the name of the action, as the drive service knows it
     */
    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the action whose permission stands for this drive action
     */
    @Nonnull
    public Action getAction() {
        return _action;
    }
}
