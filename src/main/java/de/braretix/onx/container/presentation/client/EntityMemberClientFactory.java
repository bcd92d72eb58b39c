/*
 * Supplies the entity member client service used by client code.
 */
package de.braretix.onx.container.presentation.client;

import javax.annotation.Nonnull;

/**
 * Implementations decide whether clientService returns a shared or fresh instance.
 */
public interface EntityMemberClientFactory {

    @Nonnull
    EntityMemberClientService clientService();

}
