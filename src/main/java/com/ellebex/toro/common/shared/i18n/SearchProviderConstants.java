/*
 * Declares the texts of external search providers as a dynamic message dictionary. Most methods
 * take the SearchProviderId whose texts are wanted.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of an external search provider; every provider has its own key prefix.
 */
@Properties.KeyPrefix("SearchProvider/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("SearchProviderConstants")
public interface SearchProviderConstants extends DynamicPropertyMessages {

    /**
     * The default text does not use the provider id argument.
     */
    @Properties.DefaultValue("Please enter a search term.")
    @Nonnull
    String emptyQueryNotSupported(SearchProviderId arg0);

    /**
     * The default text is just the provider id argument itself.
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String getName(SearchProviderId arg0);

    @Properties.DefaultValue("Description")
    @Nonnull
    String getResultDescriptionLabel();

    @Properties.DefaultValue("Title")
    @Nonnull
    String getResultTitleLabel();

    /**
     * The default uses only {1}, the query, so the provider id in arg0 does not appear in the
     * default text.
     */
    @Properties.DefaultValue("No results for \"{1}\".")
    @Nonnull
    String noResultsForProvider(SearchProviderId arg0, String arg1);


}
