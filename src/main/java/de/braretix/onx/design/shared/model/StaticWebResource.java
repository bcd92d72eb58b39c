package de.braretix.onx.design.shared.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Static web resources, i.e. the resources are fixed and don't change.
 */
@ParametersAreNonnullByDefault
public enum StaticWebResource implements WebResource
{
    /**
     * The JuCo main stylesheet.
     */
    JUCO_MAIN_CSS("juco", WebResourceType.CSS),
    /**
     * Stuff needed to print entities (styles, js).
     */
    ENTITY_PRINT_PREVIEW_CSS("entity-print-preview", WebResourceType.CSS),
    ENTITY_PRINT_PREVIEW_JS("entity-print-preview-js", WebResourceType.JS),
    /**
     * App js libs.
     */
    LIBRARIES_JS("libraries", WebResourceType.JS),
    /**
     * This lone semicolon closes the constant list, so new constants can be added above it without
     * touching other lines.
     */
    ;

    /**
     * Group name used by the web resource handler to find the bundle; each constant must have a
     * distinct name.
     */
    private final String _groupName;
    private final WebResourceType _type;

    private StaticWebResource(final String groupName, final WebResourceType type)
    {
        _groupName = groupName;
        _type = type;
    }

    @Override
    public String getGroupName()
    {
        return _groupName;
    }

    @Override
    public WebResourceType getType()
    {
        return _type;
    }
}
