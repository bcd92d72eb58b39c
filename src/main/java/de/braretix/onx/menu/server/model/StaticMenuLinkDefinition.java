/*
 * Wraps a StaticMenuLink with the level and roles of MenuLinkDefinition and exposes it through
 * HasStaticMenuLink; dispatch is left to the wrapped link.
 */
package de.braretix.onx.menu.server.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.menu.shared.model.HasStaticMenuLink;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A link to a fixed page ({@link StaticMenuLink}).
 */
@ParametersAreNonnullByDefault
public class StaticMenuLinkDefinition extends MenuLinkDefinition implements HasStaticMenuLink {

    private final StaticMenuLink _staticMenuLink;

    public StaticMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel, final ImmutableSet<String> roles,
            final StaticMenuLink staticMenuLink) {
        super(linkLevel, roles);
        _staticMenuLink = staticMenuLink;
    }

    @Override
    public StaticMenuLink getStaticMenuLink() {
        return _staticMenuLink;
    }

    @Override
    public <R> R accept(final MenuLinkVisitor<R, StaticMenuLinkDefinition, CustomMenuLinkDefinition,
            MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition, AllEntitiesMenuLinkDefinition> visitor) {
        // Lets the StaticMenuLink choose which visitor method runs and passes this definition
        // along, so the visitor also gets its level and roles. In
        // MenuLinkDefinition.StaticDefaultVisitor, this is how a deprecated entity type link
        // becomes an AllEntitiesMenuLinkDefinition with the same level and roles.
        return _staticMenuLink.accept(visitor, this);
    }
}
