/*
 * Identifies one theme's CSS resource by a group name built as "theme-" plus the theme's id, so an
 * id of 7 gives "theme-7". Equality and hashing use only that group name, so two instances made
 * for the same theme id are equal and hash alike.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A web resource that contains the css for a theme.
 */
@ParametersAreNonnullByDefault
public class ThemeWebResource implements WebResource
{
    private static final int HASH_SALT = 0xAC57663C;

    private String _groupName = "unintialized";

    /**
     * Keeps the placeholder group name, so all instances built this way equal each other.
     */
    @Deprecated
    public ThemeWebResource()
    {
    }

    public ThemeWebResource(final ThemeId themeId)
    {
        _groupName = "theme-" + themeId.getId();
    }

    @Override
    public String getGroupName()
    {
        return _groupName;
    }

    @Override
    public WebResourceType getType()
    {
        return WebResourceType.CSS;
    }

    @Nonnull
    public static ThemeWebResource of(final ThemeId themeId)
    {
        return new ThemeWebResource(themeId);
    }

    @Override
    public int hashCode()
    {
        return HASH_SALT ^ _groupName.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        return (this == obj) || ((obj != null)
                && (obj instanceof ThemeWebResource)
                && _groupName.equals(((ThemeWebResource) obj)._groupName));
    }
}
