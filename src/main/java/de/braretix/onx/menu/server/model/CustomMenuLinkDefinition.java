/*
 * Describes a menu link to a configured URL, with an icon and the link text per language; accept
 * routes it to the visitor's visitCustomLink.
 */
package de.braretix.onx.menu.server.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A link to a configured URL, with its text per language ("de" to "Nutzer").
 */
@ParametersAreNonnullByDefault
public class CustomMenuLinkDefinition extends MenuLinkDefinition {

    private final IconType _icon;
    private final String _url;
    /**
     * The map is stored as given. Because it is immutable, the definition cannot be changed
     * through getTranslations.
     */
    private final ImmutableMap<String, String> _translations;

    public CustomMenuLinkDefinition(@Nullable final MenuLinkLevel linkLevel, final ImmutableSet<String> roles,
            final IconType icon, final String url, final ImmutableMap<String, String> translations) {
        super(linkLevel, roles);
        _icon = icon;
        // The URL is taken as given; nothing here checks or normalizes it.
        _url = url;
        _translations = translations;
    }

    @Nonnull
    public IconType getIcon() {
        return _icon;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    /**
     * Language to text.
     */
    @Nonnull
    public ImmutableMap<String, String> getTranslations() {
        return _translations;
    }

    @Override
    public <R> R accept(final MenuLinkVisitor<R, StaticMenuLinkDefinition, CustomMenuLinkDefinition,
            MyContentsMenuLinkDefinition, MySubscribedPagesMenuLinkDefinition, AllEntitiesMenuLinkDefinition> visitor) {
        // Returns whatever the visitor's visitCustomLink returns for this definition.
        return visitor.visitCustomLink(this);
    }
}
