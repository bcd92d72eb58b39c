/*
 * Returns the filter types available for an authorization context, as an immutable set whose
 * iteration order gives the filter order.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.shared.model.FilterType;

import javax.annotation.Nonnull;

public interface FilterConfiguration {

    /**
     * Ordered list of filter types.
     * 
     * @return Immutable ordered set
     */
    @Nonnull
    ImmutableSet<FilterType> getOrderedFilterTypes(AuthorizationCheckContextWithUserId authorizationCheckContext);

}
