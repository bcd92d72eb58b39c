package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

/**
 * The workstream module of an item; the client loads the messages itself.
 */
public class WorkstreamModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Only the id of the item is kept; the messages are loaded by the client.
     */
    private GlobalId _parentId;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    WorkstreamModuleData() {
    }

    /**
     * parentId can be any GlobalId, not only an entity id.
     */
    public WorkstreamModuleData(@Nonnull final GlobalId parentId) {
        _parentId = parentId;
    }

    /**
     * @return the item whose workstream it is
     */
    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    /**
     * The workstream is always shown, so users can post into an empty one.
     */
    @Override
    public boolean hasData() {
        return true;
    }
}
