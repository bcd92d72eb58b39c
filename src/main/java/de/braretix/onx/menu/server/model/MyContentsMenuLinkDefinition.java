/*
 * Describes a menu link to the current user's entities of one type; accept hands it to the
 * visitor's visitMyContentsLink.
 */
package de.braretix.onx.menu.server.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The current user's entities of a type.
 */
@ParametersAreNonnullByDefault
public class MyContentsMenuLinkDefinition extends MenuLinkDefinition {

    /**
     * Holds the same data as AllEntitiesMenuLinkDefinition; the two differ in which visitor method
     * accept calls.
     */
    private final EntityType _entityType;

    public MyContentsMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel, final ImmutableSet<String> roles,
            final EntityType entityType) {
        super(linkLevel, roles);
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public <R> R accept(final MenuLinkVisitor<R, StaticMenuLinkDefinition, CustomMenuLinkDefinition,
            MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition, AllEntitiesMenuLinkDefinition> visitor) {
        // Returns the result of visitMyContentsLink for this definition.
        return visitor.visitMyContentsLink(this);
    }
}
