/*
 * Client-side GWT RPC counterpart of ThemeController: each method takes the same arguments plus a
 * callback, which receives what the synchronous method returns, or its failure, such as a
 * ServiceException, through onFailure. Names and parameter order must stay in step with
 * ThemeController for GWT to pair them.
 */
package de.braretix.onx.design.shared;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The async counterpart of {@link ThemeController}.
 */
@ParametersAreNonnullByDefault
public interface ThemeControllerAsync
{
    void getDefaultTheme(AsyncCallback<FrontendTheme> callback);

    void updateDefaultTheme(FrontendTheme newTheme,
                            AsyncCallback<FrontendTheme> callback);

    void getCurrentResourceUris(Set<WebResource> defaultResources, AsyncCallback<ImmutableMap<WebResource, String>> callback);

    void getEditableThemeAttributes(AsyncCallback<ImmutableSet<ThemeAttributeType>> asyncCallback);

    void getFactoryDefaultTheme(AsyncCallback<FrontendTheme> callback);
}
