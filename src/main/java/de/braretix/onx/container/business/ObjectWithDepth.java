package de.braretix.onx.container.business;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object found while walking the entity hierarchy, with the distance from the start (0 for the
 * start itself) and the id of the entity it was reached from (null for the start).
 *
 * @param <T> the type of the object (entity id or entity)
 */
public final class ObjectWithDepth<T> {

    /**
     * All fields are final and set once, so an instance never changes after construction, though
     * the object it holds may itself be mutable.
     */
    private final T _object;

    private final int _depth;

    private final EntityId _childEntityId;

    /**
     * Nothing here ties depth and child id together. The class rule (0 and null for the start)
     * holds only if callers pass them that way.
     */
    public ObjectWithDepth(@Nonnull final T object, final int depth, @Nullable final EntityId childEntityId) {
        _object = object;
        _depth = depth;
        _childEntityId = childEntityId;
    }

    /**
     * @return the function giving the object; null for null
     */
    @Nonnull
    public static <T> Function<ObjectWithDepth<T>, T> getObjectFunction() {
        // A new Guava Function is built on every call, which fits the Guava transform helpers.
        return new Function<ObjectWithDepth<T>, T>() {
            @Override
            public T apply(@Nullable final ObjectWithDepth<T> input) {
                return input != null ? input.getObject() : null;
            }
        };
    }

    @Nonnull
    public T getObject() {
        return _object;
    }

    public int getDepth() {
        return _depth;
    }

    /**
     * The entity whose link led to this object; null for a start object.
     */
    @CheckForNull
    public EntityId getChildEntityId() {
        return _childEntityId;
    }

    @Override
    public String toString() {
        // This is meant for logs. A start object prints as "from null".
        return "ObjectWithDepth[" + _object + ", depth " + _depth + ", from " + _childEntityId + "]";
    }
}
