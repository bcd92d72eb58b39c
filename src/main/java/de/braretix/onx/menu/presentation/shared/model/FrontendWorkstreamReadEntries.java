/*
 * Serializable reply of getWorkstreamReadEntries. It pairs an immutable map of read entries, keyed
 * by item id, with an integer poll ratio. Both values are set once in the constructor and only
 * read afterwards.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FrontendWorkstreamReadEntries implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableMap<ItemId, WorkstreamReadClientModel> _readEntries;
    
    private int _pollRatio;
    
    /**
     * Kept for GWT serialization; it leaves the map null and the ratio zero.
     */
    @Deprecated
    public FrontendWorkstreamReadEntries() {}
    
    public FrontendWorkstreamReadEntries(ImmutableMap<ItemId, WorkstreamReadClientModel> readEntries, int pollRatio) {
        _readEntries = readEntries;
        _pollRatio = pollRatio;
    }
    
    @Nonnull
    public ImmutableMap<ItemId, WorkstreamReadClientModel> getReadEntries() {
        return _readEntries;
    }

    public int getPollRatio() {
        return _pollRatio;
    }

    @Override
    public String toString() {
        // toStringHelper(this) labels the output with the runtime class name, so a subclass prints
        // its own name.
        return MoreObjects.toStringHelper(this)
            .add("readEntries", _readEntries)
            .add("pollRatio", _pollRatio)
            .toString();
    }
    
}
