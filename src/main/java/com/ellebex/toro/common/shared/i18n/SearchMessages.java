/*
 * Declares the parameterized texts of the search as a dynamic message dictionary under the
 * Search/Messages/ key prefix. Each method stands for one text, and its default value gives the
 * fallback wording. The placeholders {0}, {1} and {2} stand for the method's first, second and
 * third argument.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Parameterized texts of the search.
 */
@Properties.KeyPrefix("Search/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("SearchMessages")
public interface SearchMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("Contents of {0}")
    @Nonnull
    String contentsOf(String arg0);

    @Properties.DefaultValue("Documents in {0}")
    @Nonnull
    String documentsIn(String arg0);

    @Properties.DefaultValue("Members of {0}")
    @Nonnull
    String membersOf(String arg0);

    @Properties.DefaultValue("Microblog postings in {0}")
    @Nonnull
    String microblogPostingsIn(String arg0);

    @Properties.DefaultValue("No result with filter or subfilter")
    @Nonnull
    String noResultWithFilterOrSubfilter();

    /**
     * The escaped quotes make the text show the search string inside double quotes, e.g. No
     * results for "tax".
     */
    @Properties.DefaultValue("No results for \"{0}\".")
    @Nonnull
    String noResultWithSearchString(String arg0);

    @Properties.DefaultValue("No result without search string")
    @Nonnull
    String noResultWithoutSearchString();

    /**
     * The count comes in as an int. One hit has its own text, singleResult, which takes no count.
     */
    @Properties.DefaultValue("{0} results")
    @Nonnull
    String numberOfResultsPlural(int arg0);

    @Properties.DefaultValue("Search")
    @Nonnull
    String pageTitleNoKeyword();

    @Properties.DefaultValue("Search for \"{0}\"")
    @Nonnull
    String pageTitleWithKeyword(String arg0);

    @Properties.DefaultValue("Single result")
    @Nonnull
    String singleResult();

    @Properties.DefaultValue("There is no search field \"{0}\".")
    @Nonnull
    String unknownSearchFieldname(String arg0);

    /**
     * The placeholders follow argument order: arg0 comes first, arg1 after "in", and arg2 after
     * "modified".
     */
    @Properties.DefaultValue("{0} in {1}, modified {2}")
    @Nonnull
    String xInYModifedAtZ(String arg0, String arg1, String arg2);

    @Properties.DefaultValue("{0}, modified {1}")
    @Nonnull
    String xModifiedAtY(String arg0, String arg1);


}
