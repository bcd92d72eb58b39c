package de.braretix.onx.design.shared.model;

import com.google.common.base.Predicate;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;

/**
 * Web resources to be included on a website.
 */
public interface WebResource extends IsSerializable
{
    /**
     * Filter for CSS resources; a null resource is treated as not CSS rather than causing an
     * exception.
     */
    public Predicate<WebResource> IS_CSS = new NullIsFalsePredicate<WebResource>()
    {
        @Override
        protected boolean applySafe(final WebResource resource)
        {
            return resource.getType() == WebResourceType.CSS;
        }
    };

    /**
     * @return the name of the group this web resource belongs to.
     */
    @Nonnull
    String getGroupName();

    @Nonnull
    WebResourceType getType();

    static enum WebResourceType
    {
        CSS, JS,
    }
}
