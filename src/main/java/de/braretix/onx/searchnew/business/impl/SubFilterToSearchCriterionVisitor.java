/*
 * Maps each kind of sub filter to a Criterion built through Restrictions. The caller passes this
 * visitor to a sub filter's accept and renders the returned criterion into a Solr filter query.
 * Dates become ISO instants in UTC or Solr date math relative to NOW. Free-text values are quoted
 * and ids are escaped. Member and admin filters become nested join queries from entity documents
 * to profile documents. Or-filters recurse into their children with this same instance. The only
 * state is the immutable map of searchable dynamic attributes per entity type, read only for
 * dynamic attribute filters.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.LocalParamCriterion;
import de.braretix.onx.searchnew.business.criteria.OrExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritAdminSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter;
import de.braretix.onx.searchnew.shared.model.OrSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonIdSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.PublicationDateFilter;
import de.braretix.onx.searchnew.shared.model.StartAndEndDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StartDateSubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterVisitor;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Turns a sub filter into the criterion of its Solr filter query.
 */
public final class SubFilterToSearchCriterionVisitor implements SubFilterVisitor<Criterion> {

  /**
   * Used for free-text values such as roles, tags, file types and attribute values. Ids and type
   * names are escaped with SolrQueryBuilder.ESCAPE_QUERY_CHARS instead.
   */
  private static final Function<String, String> QUOTE = new Function<String, String>() {
    @Override
    public String apply(final String input) {
      return Restrictions.quote(input);
    }
  };

  /**
   * Consulted only by visitEntityDynamicAttributeSubFilter. An entity type without searchable
   * attributes yields an empty set, never null, from the multimap.
   */
  private final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> _searchableDynamicAttributes;

  /**
   * @param searchableDynamicAttributes the searchable dynamic attributes per entity type; values of these are
   *        also found in their text field
   */
  public SubFilterToSearchCriterionVisitor(@Nonnull final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes) {
    _searchableDynamicAttributes = searchableDynamicAttributes;
  }

  /**
   * Solr's date format (ISO 8601 in UTC).
   */
  @Nonnull
  static String toSolrDate(@Nonnull final Date date) {
    // ISO_INSTANT always prints in UTC with a trailing Z, whatever the JVM zone. Fractional
    // seconds appear only when they are nonzero.
    return DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
  }

  @Override
  public Criterion visitDateSubFilter(final DateSubFilter subfilter) {
    // PAST is written as a raw range string with an open start and an exclusive NOW end, so an end
    // date of exactly NOW does not count as past. Any other constant reaches the default and
    // throws.
    switch (subfilter) {
      case PAST:
        return Restrictions.eq(CommonSearchModel.END_DATE, "[* TO NOW}");
      case FUTURE:
        return Restrictions.range(CommonSearchModel.END_DATE, "NOW", null);
      default:
        throw new IllegalArgumentException("unknown date sub filter " + subfilter);
    }
  }

  @Override
  public Criterion visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
    // Overlap test: an item matches when it starts no later than the filter's end and ends no
    // earlier than the filter's start. Example: for a filter span of days 10 to 20, an item
    // running from 5 to 12 matches (5 ≤ 20 and 12 ≥ 10). An item running from 21 to 25 fails the
    // start check.
    return Restrictions.and(
        Restrictions.range(CommonSearchModel.START_DATE, null, toSolrDate(filter.getEndDate())),
        Restrictions.range(CommonSearchModel.END_DATE, toSolrDate(filter.getStartDate()), null));
  }

  @Override
  public Criterion visitStartDateSubFilter(final StartDateSubFilter filter) {
    // A null upper bound leaves the range open, so only the start date of the item is checked.
    return Restrictions.range(CommonSearchModel.START_DATE, toSolrDate(filter.getStartDate()), null);
  }

  @Override
  public Criterion visitPersonRoleSubFilter(final PersonRoleSubFilter filter) {
    // One criterion over all selected roles. Each role is quoted separately before it is compared
    // with the ROLES field.
    return Restrictions.eq(CommonSearchModel.ROLES, filter.getFilterValues(), QUOTE);
  }

  @Override
  public Criterion visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
    // Person ids are compared in their compound search-string form, the same form the ID field
    // holds, and quoted per value.
    return Restrictions.eq(CommonSearchModel.ID, personIdSubFilter.getFilterValues(), new Function<PersonId, String>() {
      @Override
      public String apply(final PersonId input) {
        return Restrictions.quote(CompoundId.of(input).toSearchString());
      }
    });
  }

  @Override
  @CheckForNull
  public Criterion visitOrSubFilter(final OrSubFilter orSubFilter) {
    // Children that yield null are dropped, for example a nested or-filter without usable
    // children. If none remain, null is returned rather than an empty OR expression.
    final OrExpression result = Restrictions.or();
    for (final SubFilter child : orSubFilter.getChildFilter()) {
      // Recursing with this instance makes nested filters follow the same rules and share the same
      // dynamic attribute configuration.
      final Criterion criterion = child.accept(this);
      if (criterion != null) {
        result.add(criterion);
      }
    }
    return result.isEmpty() ? null : result;
  }

  @Override
  public Criterion visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
    // Only the member filter can take several entities. The inherit-member, inherit-admin and
    // coadmin filters wrap their single entity in a singleton.
    return profilesListedIn(CommonSearchModel.DIRECT_MEMBER_IDS, entityMemberSubFilter.getFilterValues());
  }

  @Override
  public Criterion visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
    return profilesListedIn(CommonSearchModel.INHERIT_MEMBER_IDS, Collections.singleton(inheritMemberSubFilter.getEntityId()));
  }

  @Override
  public Criterion visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
    return profilesListedIn(CommonSearchModel.INHERIT_ADMIN_IDS, Collections.singleton(inheritAdminSubFilter.getEntityId()));
  }

  @Override
  public Criterion visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
    return profilesListedIn(CommonSearchModel.DIRECT_ADMIN_IDS, Collections.singleton(coadminSubFilter.getEntityId()));
  }

  /**
   * The profiles whose ids are listed in the given field of the documents of the given entities (a join from
   * the entity documents to the profile documents).
   */
  @Nonnull
  private static Criterion profilesListedIn(@Nonnull final String field, @Nonnull final Iterable<EntityId> entityIds) {
    // Ids are escaped rather than quoted because this inner query is later embedded as a whole
    // into a join.
    final Criterion entities = Restrictions.eq(CommonSearchModel.ID, entityIds, new Function<EntityId, String>() {
      @Override
      public String apply(final EntityId input) {
        return SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(CompoundId.of(input).toSearchString());
      }
    });
    // Wraps the entity query in a join. It reads the values of the given field on the matched
    // entity documents and matches them against the ID field of other documents.
    final LocalParamCriterion join = new LocalParamCriterion("join", entities.toSolrQuery(), true);
    join.addLocalParam(new LocalParam("from", field));
    join.addLocalParam(new LocalParam("to", CommonSearchModel.ID));
    // The join must go into _query_ as a quoted string. Backslashes are doubled before quotes are
    // escaped. Escaping the quotes first would add backslashes that the second step would then
    // double, which breaks the quoting.
    return Restrictions.eq("_query_", "\"" + join.toSolrQuery().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
  }

  @Override
  public Criterion visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
    // published = no publication date after the moment (the given one or now)
    final Date until = publicationDateFilter.getUntil();
    // Instant.toString gives the same UTC ISO form that toSolrDate produces. Without a date,
    // Solr's NOW is used.
    final String from = until != null ? until.toInstant().toString() : "NOW";
    // The lower bound is exclusive, so only a publication date strictly after the moment excludes
    // a document. Documents with no publication date fall outside the range and so pass.
    return Restrictions.not(Restrictions.eq(CommonSearchModel.PUBLICATION_DATE, "{" + from + " TO *]"));
  }

  @Override
  public Criterion visitDocumentFileType(final DocumentFileTypeSubFilter subfilter) {
    return Restrictions.eq(CommonSearchModel.FILETYPE_ID, subfilter.getFilterValues(), new Function<Long, String>() {
      @Override
      public String apply(final Long input) {
        // File type ids are plain numbers, sent unquoted and unescaped.
        return String.valueOf(input);
      }
    });
  }

  @Override
  public Criterion visitModificationDate(final ModificationDateSubFilter subfilter) {
    // Example: LAST_WEEK gives a range starting at NOW-7DAYS with an open upper end.
    return Restrictions.range(CommonSearchModel.MODIFY_DATE, modifiedSince(subfilter), null);
  }

  /**
   * The Solr date math of the start of the time span of the filter.
   */
  @Nonnull
  static String modifiedSince(@Nonnull final ModificationDateSubFilter subfilter) {
    // Only these five constants are mapped. Any other value reaches the default and throws.
    switch (subfilter) {
      case LAST_HOUR:
        return "NOW-1HOUR";
      case LAST_24HOURS:
        return "NOW-1DAY";
      case LAST_WEEK:
        return "NOW-7DAYS";
      case LAST_MONTH:
        return "NOW-1MONTH";
      case LAST_YEAR:
        return "NOW-1YEAR";
      default:
        throw new IllegalArgumentException("unknown modification date sub filter " + subfilter);
    }
  }

  @Override
  public Criterion visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
    // The facet field name is derived from the attribute id and the entity type, so the filter
    // matches the same field the facet counts.
    final Criterion facetValues = Restrictions.eq(
        new EntityDynamicAttributeSearchFacet(subFilter.getAttributeId(), subFilter.getEntityType()).getFacetName(),
        subFilter.getFilterValues(), QUOTE);
    boolean searchable = false;
    // Linear scan over the configs of the filter's entity type. The first config with an equal id
    // makes the attribute searchable.
    for (final DynamicAttributeConfig config : _searchableDynamicAttributes.get(subFilter.getEntityType())) {
      if (subFilter.getAttributeId().equals(config.getId())) {
        searchable = true;
        break;
      }
    }
    if (!searchable) {
      return facetValues;
    }
    // For a searchable attribute a document also matches when only its text field holds the value.
    // Either field is enough.
    return Restrictions.or(facetValues, Restrictions.eq(
        EntityDynamicAttributesUtil.toSearchFieldName(subFilter.getAttributeId(), subFilter.getEntityType()),
        subFilter.getFilterValues(), QUOTE));
  }

  @Override
  public Criterion visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
    // Archived means an expiration date up to NOW. NON_ARCHIVED is the negation, which also keeps
    // documents without any expiration date.
    final Criterion archived = Restrictions.range(CommonSearchModel.EXPIRATION_DATE, null, "NOW");
    return archiveSubFilter == ArchiveSubFilter.ARCHIVED ? archived : Restrictions.not(archived);
  }

  @Override
  public Criterion visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
    // Compared with the literal true. Non-blocked is the negation, so documents lacking the field
    // count as not blocked.
    final Criterion blocked = Restrictions.eq(CommonSearchModel.BLOCKED, "true");
    return blockedSubFilter == BlockSubFilter.BLOCKED ? blocked : Restrictions.not(blocked);
  }

  @Override
  public Criterion visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
    // The type name is escaped once and reused in both branches below.
    final String type = SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(entityStatusSubFilter.getEntityType().name());
    // Restricts the status only for documents of the filter's entity type. Example: for type X
    // with statuses s1 and s2, a document of type Y passes through the first branch. A document of
    // type X passes only if its status is s1 or s2.
    return Restrictions.or(
        Restrictions.not(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(), type)),
        Restrictions.and(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(), type),
            Restrictions.eq(CommonSearchModel.ENTITY_FACET_STATUS, entityStatusSubFilter.getStatusIds(),
                new Function<EntityStatusId, String>() {
                  @Override
                  public String apply(final EntityStatusId input) {
                    // Status ids are compared by their long value, unquoted.
                    return String.valueOf(LongId.TO_LONG.apply(input));
                  }
                })));
  }

  @Override
  public Criterion visitTagSubFilter(final TagSubFilter tagSubFilter) {
    return Restrictions.eq(CommonSearchModel.TAGS_FOR_FACET_SEARCH, tagSubFilter.getFilterValues(), QUOTE);
  }

  @Override
  public Criterion visitDriveFileTypeSubFilter(final DriveFileTypeSubFilter driveFileTypeSubFilter) {
    return Restrictions.eq(CommonSearchModel.DRIVE_FILE_TYPE, driveFileTypeSubFilter.getFilterValues(), QUOTE);
  }

  @Override
  public Criterion visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subFilter) {
    // The facet field is derived from the profile attribute name, so the filter matches the field
    // the profile attribute facet counts.
    return Restrictions.eq(new ProfileAttributeSearchFacet(subFilter.getName()).getFacetName(), subFilter.getFilterValues(), QUOTE);
  }

  @Override
  public Criterion visitDriveDocumentTypeSubFilter(final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
    // Enum names are used as they are, neither quoted nor escaped.
    return Restrictions.eq(CommonSearchModel.DRIVE_DOCUMENT_TYPE, driveDocumentTypeSubfilter.getFilterValues(),
        new Function<DriveDocumentSearchResultBadgeModel.DocumentType, String>() {
          @Override
          public String apply(final DriveDocumentSearchResultBadgeModel.DocumentType input) {
            return input.name();
          }
        });
  }
}
