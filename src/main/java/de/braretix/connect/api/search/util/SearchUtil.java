package de.braretix.connect.api.search.util;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.model.DurationFilter;
import de.braretix.connect.api.common.model.DurationFilterToSubFilterVisitor;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Search parameters for the entity lists of the API: which entity types are events (have a
 * duration), and the sort order and sub-filters for a duration filter.
 */
@Component
@ParametersAreNonnullByDefault
public class SearchUtil {

  /**
   * Past events are listed newest first, all and future events soonest first.
   */
  private static final DurationFilter.DurationFilterVisitor<SortType> TO_SORT_TYPE =
      new DurationFilter.DurationFilterVisitor<SortType>() {
        @Override
        public SortType visitALL() {
          // ALL sorts the same way as future. Over all events the earliest comes first, so past
          // events precede upcoming ones.
          return SortType.TIME_ASCENDING;
        }

        @Override
        public SortType visitPast() {
          // Newest first, so the most recent past event heads the list.
          return SortType.TIME_DESCENDING;
        }

        @Override
        public SortType visitFuture() {
          return SortType.TIME_ASCENDING;
        }
      };

  private final EntityConfigService _entityConfigService;

  @Autowired
  public SearchUtil(final EntityConfigService entityConfigService) {
    _entityConfigService = entityConfigService;
  }

  /**
   * An entity type is an event when its duration time is switched on.
   */
  public boolean isEvent(final EntityType entityType) {
    // Every option except OFF counts as an event. A null option also compares unequal to OFF and
    // so counts as an event.
    return _entityConfigService.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF;
  }

  @Nonnull
  public SortType getSortType(final DurationFilter durationFilter) {
    // The shared visitor keeps no state, so one static instance serves all calls.
    return durationFilter.accept(TO_SORT_TYPE);
  }

  /**
   * The default sub-filters: archived entities are left out.
   */
  @Nonnull
  public ImmutableSet<SubFilter> getSubFilters() {
    return ImmutableSet.of(ArchiveSubFilter.NON_ARCHIVED);
  }

  /**
   * The default sub-filters plus the date sub-filter of the duration filter; ALL adds none.
   */
  @Nonnull
  public ImmutableSet<SubFilter> getSubFilters(final DurationFilter durationFilter) {
    // A null result means the filter adds no date restriction, which is the ALL case.
    final DateSubFilter dateSubFilter = durationFilter.accept(new DurationFilterToSubFilterVisitor());
    if (dateSubFilter == null) {
      return getSubFilters();
    }
    // Insertion order is kept: the archive filter comes first, then the date filter.
    return ImmutableSet.<SubFilter>builder().addAll(getSubFilters()).add(dateSubFilter).build();
  }
}
