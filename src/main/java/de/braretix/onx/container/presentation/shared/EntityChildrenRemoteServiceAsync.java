/*
 * Asynchronous counterpart of EntityChildrenRemoteService for GWT client code. Each method takes
 * the same arguments as its synchronous twin plus an AsyncCallback. The methods return void, and
 * the result or failure reaches the caller only through that callback. The parameter lists must
 * stay in step with the synchronous interface, because GWT pairs the two interfaces by method name
 * and signature.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Interface EntityChildrenRemoteServiceAsync.
 */
public interface EntityChildrenRemoteServiceAsync {

  /**
   * The callback receives the ListAndCount page. Filters are a set here, matching the synchronous
   * getChildrenTeasers.
   */
  void getChildrenTeasers(
    EntityType entityType,
    EntityId parentId,
    @Nonnull final TeaserType type,
    final SortType sort,
    final int offset,
    final int limit,
    @Nullable final ImmutableSet<? extends SubFilter> subFilters,
    AsyncCallback<ListAndCount<EntityTeaser>> callback);

  /**
   * The callback receives the list of random teasers. Filters are an ordered list here, as in the
   * synchronous getRandomChildrenTeasers.
   */
  void getRandomChildrenTeasers(
    EntityType entityType,
    EntityId parentId,
    @Nonnull final TeaserType type,
    final int maxResults,
    @Nullable final ImmutableList<? extends SubFilter> subFilters,
    @Nonnull AsyncCallback<List<EntityTeaser>> callback);

}
