package de.braretix.onx.container.shared.model;

/**
 * An object that carries a typed id.
 *
 * @param <T> the type of the id
 */
public interface Identifiable<T> {

    /**
     * The id; its type is fixed by the type parameter.
     */
    T getId();
}
