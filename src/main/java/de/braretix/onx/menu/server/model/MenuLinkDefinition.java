package de.braretix.onx.menu.server.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;
import de.braretix.onx.menu.shared.model.StaticDefaultMenuLinkVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A configured link of the left menu, shown to users having one of its roles.
 */
@ParametersAreNonnullByDefault
public abstract class MenuLinkDefinition {

    private final MenuLinkLevel _linkLevel;
    private final ImmutableSet<String> _roles;

    /**
     * A null level is allowed; see getLinkLevel for what it means.
     */
    protected MenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel, final ImmutableSet<String> roles) {
        _linkLevel = linkLevel;
        _roles = roles;
    }

    /**
     * Level and expand status, null for a top-level link with default status.
     */
    @CheckForNull
    public MenuLinkLevel getLinkLevel() {
        return _linkLevel;
    }

    /**
     * Names of the static roles that see the link.
     */
    @Nonnull
    public ImmutableSet<String> getRoles() {
        return _roles;
    }

    /**
     * Each subclass dispatches to its own visit method, except static links, which let their
     * StaticMenuLink choose.
     */
    public abstract <R> R accept(MenuLinkVisitor<R, StaticMenuLinkDefinition, CustomMenuLinkDefinition,
            MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition, AllEntitiesMenuLinkDefinition> visitor);

    /**
     * Visitor that handles all static links in {@link #visitStatic}; a deprecated static entity type
     * link is handled as a link to all entities of its type.
     *
     * @param <R> result type
     */
    @ParametersAreNonnullByDefault
    public abstract static class StaticDefaultVisitor<R> extends StaticDefaultMenuLinkVisitor<R, StaticMenuLinkDefinition,
            CustomMenuLinkDefinition, MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition,
            AllEntitiesMenuLinkDefinition> {

        @Override
        public R visitDeprecatedEntityTypeLink(final EntityType entityType, final StaticMenuLinkDefinition staticMenuLink) {
            // A new all-entities link is built on each call, copying level and roles from the
            // static link, so visitors handle both kinds alike.
            return visitAllEntitiesLink(new AllEntitiesMenuLinkDefinition(staticMenuLink.getLinkLevel(),
                    staticMenuLink.getRoles(), entityType));
        }
    }
}
