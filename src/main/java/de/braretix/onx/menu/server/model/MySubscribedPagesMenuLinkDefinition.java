/*
 * Describes a menu link to the pages the current user subscribes, given by the root entity type
 * and carrying its own icon; accept hands it to visitMySubscribedPagesLink.
 */
package de.braretix.onx.menu.server.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The pages (entities of the root type) the current user subscribes.
 */
@ParametersAreNonnullByDefault
public class MySubscribedPagesMenuLinkDefinition extends MenuLinkDefinition {

    /**
     * The entity type whose entities count as pages for this link.
     */
    private final EntityType _rootEntityType;
    /**
     * The icon is set in the definition itself, unlike the entity type links, which carry no icon
     * of their own.
     */
    private final IconType _icon;

    public MySubscribedPagesMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel,
            final ImmutableSet<String> roles, final EntityType rootEntityType, final IconType icon) {
        super(linkLevel, roles);
        _rootEntityType = rootEntityType;
        _icon = icon;
    }

    @Nonnull
    public EntityType getRootEntityType() {
        return _rootEntityType;
    }

    @Nonnull
    public IconType getIcon() {
        return _icon;
    }

    @Override
    public <R> R accept(final MenuLinkVisitor<R, StaticMenuLinkDefinition, CustomMenuLinkDefinition,
            MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition, AllEntitiesMenuLinkDefinition> visitor) {
        // Returns what the visitor's visitMySubscribedPagesLink gives for this definition.
        return visitor.visitMySubscribedPagesLink(this);
    }
}
