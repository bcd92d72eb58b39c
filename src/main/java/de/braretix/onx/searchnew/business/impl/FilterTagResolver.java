/*
 * Maps sub filters and static facets to the Solr tag strings that name their filter queries, so
 * that a facet can exclude the filter queries carrying its own tag. Sub filters are resolved
 * through the visitor: each visit method returns a one-element list, except the or filter, which
 * takes the tags of its child filter. The Iterable overload merges the tags of many filters in
 * first-seen order without duplicates. getStaticFacetTag gives the tag a static facet excludes,
 * and that string must equal the one the matching sub filters return, or the facet counts stay
 * restricted by its own selection.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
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
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterVisitor;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The Solr tags of the filter queries of sub filters. A facet excludes the filter queries with its own tag,
 * so the counts of a facet show what selecting another value would give.
 */
public enum FilterTagResolver implements SubFilterVisitor<ImmutableList<String>> {

  /**
   * The single constant is the shared, stateless resolver; callers use INSTANCE.
   */
  INSTANCE;

  /**
   * The tag values are shared by the filter side and the facet side; changing one string changes
   * both, since both read these constants.
   */
  static final String DATE = "date";
  static final String ARCHIVE = "archive";
  static final String BLOCK = "block";
  static final String MODIFY_DATE = "modifyDate";
  static final String PERSON_ROLE = "personRole";
  static final String PERSON_ID = "personId";
  static final String MEMBER = "member";
  static final String PUBLICATION_DATE = "publicationDate";
  static final String DOCUMENT_FILE_TYPE = "documentFileType";
  static final String TAG = "tag";
  static final String DRIVE_FILE_TYPE = "driveFileType";
  static final String DRIVE_DOCUMENT_TYPE = "driveDocumentType";

  /**
   * The tags of the filter query of the given sub filter.
   */
  @Nonnull
  public ImmutableList<String> getSubFilterTags(@Nonnull final SubFilter subFilter) {
    // Double dispatch: the sub filter's accept calls the visit method for its own class, which
    // supplies the tag list.
    return subFilter.accept(this);
  }

  /**
   * The tags of the filter queries of all given sub filters, without duplicates.
   */
  @Nonnull
  public ImmutableList<String> getSubFilterTags(@Nonnull final Iterable<? extends SubFilter> subFilters) {
    // A LinkedHashSet drops duplicates but keeps the order in which tags are first seen. For
    // example, a date, a start date and a tag sub filter give ["date", "date", "tag"] before
    // merging and ["date", "tag"] after it. An empty iterable gives an empty list.
    final Set<String> result = new LinkedHashSet<>();
    for (final SubFilter subFilter : subFilters) {
      result.addAll(getSubFilterTags(subFilter));
    }
    return ImmutableList.copyOf(result);
  }

  /**
   * The tag of the sub filters a static facet counts for.
   */
  @Nonnull
  public String getStaticFacetTag(@Nonnull final StaticSearchFacet facet) {
    // The case labels are constants of the facet group's enum, and each returns this class's
    // string constant of the same name. Only these seven groups have a tag here; any other group
    // falls to the default.
    switch (facet.getGroup()) {
      case DATE:
        return DATE;
      case ARCHIVE:
        return ARCHIVE;
      case BLOCK:
        return BLOCK;
      case MODIFY_DATE:
        return MODIFY_DATE;
      case PERSON_ROLE:
        return PERSON_ROLE;
      case TAG:
        return TAG;
      case DRIVE_DOCUMENT_TYPE:
        return DRIVE_DOCUMENT_TYPE;
      default:
        // Any group without a case is rejected at once instead of yielding a tag that no filter
        // query carries.
        throw new IllegalArgumentException("no tag for facet " + facet);
    }
  }

  /**
   * All three date filter kinds share the "date" tag, so the date facet excludes whichever of them
   * is set.
   */
  @Override
  public ImmutableList<String> visitDateSubFilter(final DateSubFilter subfilter) {
    return ImmutableList.of(DATE);
  }

  @Override
  public ImmutableList<String> visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
    return ImmutableList.of(DATE);
  }

  @Override
  public ImmutableList<String> visitStartDateSubFilter(final StartDateSubFilter filter) {
    return ImmutableList.of(DATE);
  }

  @Override
  public ImmutableList<String> visitPersonRoleSubFilter(final PersonRoleSubFilter filter) {
    return ImmutableList.of(PERSON_ROLE);
  }

  @Override
  public ImmutableList<String> visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
    return ImmutableList.of(PERSON_ID);
  }

  @Override
  public ImmutableList<String> visitOrSubFilter(final OrSubFilter orSubFilter) {
    // An or filter has no tag of its own: it reports whatever its child filter resolves to through
    // getSubFilterTags, so the tags of the alternatives it holds reach the facet.
    return getSubFilterTags(orSubFilter.getChildFilter());
  }

  @Override
  public ImmutableList<String> visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
    return ImmutableList.of(MEMBER);
  }

  @Override
  public ImmutableList<String> visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
    return ImmutableList.of(PUBLICATION_DATE);
  }

  @Override
  public ImmutableList<String> visitDocumentFileType(final DocumentFileTypeSubFilter subfilter) {
    return ImmutableList.of(DOCUMENT_FILE_TYPE);
  }

  @Override
  public ImmutableList<String> visitModificationDate(final ModificationDateSubFilter subfilter) {
    return ImmutableList.of(MODIFY_DATE);
  }

  @Override
  public ImmutableList<String> visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
    // The tag is the facet name of the dynamic attribute facet built from the same attribute id
    // and entity type. This lets the facet for that attribute exclude exactly this filter.
    return ImmutableList.of(new EntityDynamicAttributeSearchFacet(subFilter.getAttributeId(), subFilter.getEntityType()).getFacetName());
  }

  @Override
  public ImmutableList<String> visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
    // Member, inherited member, inherited admin and coadmin filters all share the "member" tag.
    return ImmutableList.of(MEMBER);
  }

  @Override
  public ImmutableList<String> visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
    return ImmutableList.of(MEMBER);
  }

  @Override
  public ImmutableList<String> visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
    return ImmutableList.of(MEMBER);
  }

  @Override
  public ImmutableList<String> visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
    return ImmutableList.of(ARCHIVE);
  }

  @Override
  public ImmutableList<String> visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
    return ImmutableList.of(BLOCK);
  }

  @Override
  public ImmutableList<String> visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
    // As with dynamic attributes, the tag is the facet name of the entity status facet for the
    // filter's entity type, so each entity type gets its own tag.
    return ImmutableList.of(new EntityStatusSearchFacet(entityStatusSubFilter.getEntityType()).getFacetName());
  }

  @Override
  public ImmutableList<String> visitTagSubFilter(final TagSubFilter tagSubFilter) {
    return ImmutableList.of(TAG);
  }

  @Override
  public ImmutableList<String> visitDriveFileTypeSubFilter(final DriveFileTypeSubFilter driveFileTypeSubFilter) {
    return ImmutableList.of(DRIVE_FILE_TYPE);
  }

  @Override
  public ImmutableList<String> visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subFilter) {
    // The tag is the facet name of the profile attribute facet built from the filter's attribute
    // name.
    return ImmutableList.of(new ProfileAttributeSearchFacet(subFilter.getName()).getFacetName());
  }

  @Override
  public ImmutableList<String> visitDriveDocumentTypeSubFilter(final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
    return ImmutableList.of(DRIVE_DOCUMENT_TYPE);
  }
}
