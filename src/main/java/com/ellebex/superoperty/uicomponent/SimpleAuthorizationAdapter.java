package com.ellebex.superoperty.uicomponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decides what the property editor shows and lets edit: the base (default) values of the
 * properties, and the values of a domain. This adapter allows everything; subclasses restrict it.
 */
public class SimpleAuthorizationAdapter {

    public boolean mayViewBaseProperties() {
        return true;
    }

    /**
     * Each per-path check falls back to the matching group check. A subclass that overrides only
     * mayViewBaseProperties therefore restricts every path at once.
     */
    public boolean mayViewBaseProperty(@Nonnull final String path) {
        return mayViewBaseProperties();
    }

    public boolean mayEditBaseProperties() {
        return true;
    }

    public boolean mayEditBaseProperty(@Nonnull final String path) {
        return mayEditBaseProperties();
    }

    public boolean mayViewDomainProperties(@Nullable final String domain) {
        return true;
    }

    /**
     * The domain may be null and is passed unchanged to the group check.
     */
    public boolean mayViewDomainProperty(@Nonnull final String path, @Nullable final String domain) {
        return mayViewDomainProperties(domain);
    }

    public boolean mayEditDomainProperties(@Nullable final String domain) {
        return true;
    }

    public boolean mayEditDomainProperty(@Nonnull final String path, @Nullable final String domain) {
        return mayEditDomainProperties(domain);
    }
}
