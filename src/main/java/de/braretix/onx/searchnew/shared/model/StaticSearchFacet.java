/*
 * Enumerates facets, each tied to a Group that decides from the search configuration whether the
 * facet shows for a filter type or for a search with no filter type. applyForFilterType wraps
 * Group.applyFor in a Guava Predicate, and applyWithoutFilterType forwards directly, so the
 * visibility rules live in the group constants. The facet name is the constant name.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The facets that exist independently of the configuration: the counts behind the single selection sub
 * filters (duration, archive, block state, modification date) and the value facets of person roles, tags and
 * drive document types.
 */
public enum StaticSearchFacet implements SearchFacet {

  /**
   * The three date facets only show for filter types that map to an entity type whose duration
   * time option is not OFF.
   */
  DATE_ALL(Group.DATE),
  DATE_FUTURE(Group.DATE),
  DATE_PAST(Group.DATE),

  ARCHIVE_ALL(Group.ARCHIVE),
  ARCHIVE_NON_ARCHIVED(Group.ARCHIVE),
  ARCHIVE_ARCHIVED(Group.ARCHIVE),

  BLOCK_ALL(Group.BLOCK),
  BLOCK_NON_BLOCKED(Group.BLOCK),
  BLOCK_BLOCKED(Group.BLOCK),

  /**
   * The MODIFY_DATE group always applies, with or without a filter type.
   */
  MODIFY_DATE_ALL(Group.MODIFY_DATE),
  MODIFY_DATE_LAST_HOUR(Group.MODIFY_DATE),
  MODIFY_DATE_LAST_24HOURS(Group.MODIFY_DATE),
  MODIFY_DATE_LAST_WEEK(Group.MODIFY_DATE),
  MODIFY_DATE_LAST_MONTH(Group.MODIFY_DATE),
  MODIFY_DATE_LAST_YEAR(Group.MODIFY_DATE),

  PERSON_ROLE(Group.PERSON_ROLE),

  TAG(Group.TAG),

  DRIVE_DOCUMENT_TYPE(Group.DRIVE_DOCUMENT_TYPE);

  /**
   * The facets of one group belong to one filter and share the rules for when they are shown.
   */
  public enum Group {

    DATE {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
        // A filter type without an entity type gets null from TO_ENTITY_TYPE and so never shows
        // the date facets; the short-circuit also keeps null away from getDurationTimeOption.
        return entityType != null && provider.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF;
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        return false;
      }
    },

    ARCHIVE {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        // Dispatches on the filter type kind. Entity types use their own archived flag; ALL,
        // microblogs and documents use the rule for no filter type; and visitDefault answers false
        // for the kinds routed to it.
        return filterType.accept(new FilterTypeVisitor<Boolean>() {
          @Override
          public Boolean visitDefault() {
            return Boolean.FALSE;
          }

          @Override
          public Boolean visitAll() {
            return Boolean.valueOf(applyWithoutFilterType(provider));
          }

          @Override
          public Boolean visitEntity(final EntityType entityType) {
            return Boolean.valueOf(provider.isShowArchivedSearchFilter(entityType));
          }

          @Override
          public Boolean visitMicroblogs() {
            return Boolean.valueOf(applyWithoutFilterType(provider));
          }

          @Override
          public Boolean visitDocuments() {
            return Boolean.valueOf(applyWithoutFilterType(provider));
          }
        }).booleanValue();
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        // Returns true as soon as one active entity type shows the archived filter. For example,
        // with two active types where only the second has the flag, the loop returns true on the
        // second; with no active types it returns false.
        for (final EntityType entityType : provider.getActiveOrderedEntityTypes()) {
          if (provider.isShowArchivedSearchFilter(entityType)) {
            return true;
          }
        }
        return false;
      }
    },

    BLOCK {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        // Block facets show only for the PROFILES filter type and never without a filter type.
        return StaticFilterType.PROFILES.equals(filterType);
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        return false;
      }
    },

    MODIFY_DATE {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        return true;
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        return true;
      }
    },

    PERSON_ROLE {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        return StaticFilterType.PROFILES.equals(filterType) && provider.isShowPersonRoleFilter();
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        return false;
      }
    },

    TAG {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        // Documents are decided by the document tag flag alone and return early, so a false flag
        // there hides tags even when entity types enable them.
        if (StaticFilterType.DOCUMENTS.equals(filterType)) {
          return provider.isShowTagSearchFilterForDocuments();
        }
        final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
        return entityType != null && provider.isShowTagSearchFilterForEntities(entityType);
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        // Without a filter type, tags show when documents or any active entity type enable them.
        if (provider.isShowTagSearchFilterForDocuments()) {
          return true;
        }
        for (final EntityType entityType : provider.getActiveOrderedEntityTypes()) {
          if (provider.isShowTagSearchFilterForEntities(entityType)) {
            return true;
          }
        }
        return false;
      }
    },

    DRIVE_DOCUMENT_TYPE {
      @Override
      boolean applyFor(final SearchConfigurationProvider provider, final FilterType filterType) {
        return StaticFilterType.DOCUMENTS.equals(filterType);
      }

      @Override
      boolean applyWithoutFilterType(final SearchConfigurationProvider provider) {
        return false;
      }
    };

    /**
     * Each group constant must implement both checks. filterType is non-null here because the
     * predicate in applyForFilterType filters null out first.
     */
    abstract boolean applyFor(@Nonnull SearchConfigurationProvider provider, @Nonnull FilterType filterType);

    abstract boolean applyWithoutFilterType(@Nonnull SearchConfigurationProvider provider);
  }

  private final Group _group;

  StaticSearchFacet(@Nonnull final Group group) {
    _group = group;
  }

  @Nonnull
  public Group getGroup() {
    return _group;
  }

  @Override
  public String getFacetName() {
    // The facet name is the constant name, for example "MODIFY_DATE_LAST_WEEK", so renaming a
    // constant changes the name other code receives.
    return name();
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return new Predicate<FilterType>() {
      @Override
      public boolean apply(@CheckForNull final FilterType input) {
        return input != null && _group.applyFor(searchConfigurationProvider, input);
      }
    };
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return _group.applyWithoutFilterType(searchConfigurationProvider);
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
