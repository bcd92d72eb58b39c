package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Thrown when an entity is to be deleted that still has child entities; it carries those children.
 */
public class DeleteEntityReferenceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so an instance built by the serialization constructor still returns a list and
     * not null.
     */
    private ImmutableList<EntityInfo> _references = ImmutableList.of();

    /**
     * Constructor for serialization.
     */
    protected DeleteEntityReferenceException() {
        super();
    }

    /**
     * @param references the child entities that prevent the deletion
     */
    public DeleteEntityReferenceException(@Nonnull final List<? extends EntityInfo> references) {
        // The size is read before anything is stored, so a null list throws here.
        super("The entity still has " + references.size() + " child entities");
        // Copied so that later changes to the caller's list do not show in the exception; a null
        // element makes copyOf throw.
        _references = ImmutableList.copyOf(references);
    }

    @Nonnull
    public ImmutableList<EntityInfo> getReferences() {
        return _references;
    }
}
