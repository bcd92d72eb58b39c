/*
 * Contract that maps each requested web resource to its current name for the given request and
 * response, returned as an immutable map.
 */
package de.braretix.web.design;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.design.shared.model.WebResource;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@ParametersAreNonnullByDefault
public interface WebResourceHandler {

  @Nonnull
  ImmutableMap<WebResource, String> getCurrentResourceNames(Iterable<WebResource> resources,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response);

}
