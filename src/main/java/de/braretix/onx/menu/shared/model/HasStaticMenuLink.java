package de.braretix.onx.menu.shared.model;

import javax.annotation.Nonnull;

/**
 * Something that stands for a {@link StaticMenuLink}.
 */
public interface HasStaticMenuLink {

    /**
     * Must not return null; StaticMenuLinkDefinition returns the link passed to its constructor.
     */
    @Nonnull
    StaticMenuLink getStaticMenuLink();
}
