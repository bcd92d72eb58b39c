/*
 * Declares two ways to build EntityTeaser values: a Guava Function over EntityInfo and a
 * java.util.function.Function over federated search result entries.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;

import javax.annotation.Nonnull;

public interface EntityTeaserConverterFactory {

    @Nonnull
    Function<EntityInfo, EntityTeaser> converter();

    @Nonnull
    java.util.function.Function<FederatedSearchResultEntry, EntityTeaser> convertFromSearchResult();

}
