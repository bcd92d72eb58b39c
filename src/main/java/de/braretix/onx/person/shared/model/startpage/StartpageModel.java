/*
 * Holds the components of a start page, grouped by position in an immutable list multimap that
 * keeps the order in which components were added at each position. The class only stores and
 * returns it.
 */
package de.braretix.onx.person.shared.model.startpage;

import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.container.shared.model.ComponentPosition;

import java.io.Serializable;

/**
 * The components of a person's start page by their position, in display order.
 */
public class StartpageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableListMultimap<ComponentPosition, StartpageComponent> _components;

    protected StartpageModel() {
        // for serialization
    }

    /**
     * The multimap is kept as given, not copied; it is immutable, so every read sees the same
     * content.
     */
    public StartpageModel(final ImmutableListMultimap<ComponentPosition, StartpageComponent> components) {
        _components = components;
    }

    public ImmutableListMultimap<ComponentPosition, StartpageComponent> getComponents() {
        return _components;
    }
}
