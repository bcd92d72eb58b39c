/*
 * Defines the GWT RPC contract for fetching teasers of the children of a parent entity, served
 * under the relative path /searchCommon. One method returns a random sample of at most maxResults
 * teasers. The other returns a sorted page chosen by offset and limit, wrapped in a ListAndCount.
 * EntityChildrenRemoteServiceAsync mirrors both methods for the client, each with a callback in
 * place of a return value.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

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
 * Service to retrieve children of a hierarchically organized entity.
 *
 */
@RemoteServiceRelativePath("/searchCommon")
public interface EntityChildrenRemoteService extends RemoteService {

  /**
   * The Constant URL.
   */
  public static final String URL = "/searchCommon";

  /**
   * Sub filters arrive here as an ImmutableList but as an ImmutableSet in getChildrenTeasers, and
   * both may be null.
   */
  @Nonnull
  List<EntityTeaser> getRandomChildrenTeasers(
    EntityType entityType,
    EntityId parentId,
    @Nonnull TeaserType type,
    int maxResults,
    @Nullable
    ImmutableList<? extends SubFilter> subFilters);

  /**
   * Paging is driven by offset and limit under the given SortType, and the page comes back wrapped
   * in a ListAndCount.
   */
  @Nonnull
  ListAndCount<EntityTeaser> getChildrenTeasers(
    EntityType entityType,
    EntityId parentId,
    @Nonnull TeaserType type,
    SortType sort,
    int offset,
    int limit,
    @Nullable
    ImmutableSet<? extends SubFilter> subFilters);

}
