package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Thrown when parents are chosen for an entity that the user may not choose; it carries a message per parent.
 */
public class LinkedEntityNoPermission extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty map so the serialization constructor also leaves a non-null value.
     */
    private ImmutableMap<EntityId, String> _errorMessagesByEntityId = ImmutableMap.of();

    /**
     * Constructor for serialization.
     */
    protected LinkedEntityNoPermission() {
        super();
    }

    /**
     * @param errorMessagesByEntityId the localized message per parent that may not be chosen
     */
    public LinkedEntityNoPermission(@Nonnull final Map<EntityId, String> errorMessagesByEntityId) {
        // The message lists only the ids; the localized texts stay in the map.
        super("The parents " + errorMessagesByEntityId.keySet() + " may not be chosen");
        // Copied, so later changes to the caller's map do not show; ImmutableMap rejects null keys
        // and values.
        _errorMessagesByEntityId = ImmutableMap.copyOf(errorMessagesByEntityId);
    }

    @Nonnull
    public ImmutableMap<EntityId, String> getErrorMessagesByEntityId() {
        return _errorMessagesByEntityId;
    }
}
