/*
 * Decides which sub filters of a search are kept by visiting each one and returning either the
 * filter itself or null. A selector starts from selectAll or skipAll, which set every switch the
 * same way. Chained select and skip calls then change single switches on this one mutable instance
 * and return it. Calling on applies the current switches to a set and builds an immutable result;
 * or-filters are filtered recursively through the same switches, and first picks the first
 * survivor.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Selects sub filters based on their type; profile attribute and entity dynamic attribute sub filters are
 * additionally selected by their name or attribute id.
 */
public final class SubFilterSelector {
  private boolean _selectDateFilter;
  private boolean _selectPersonRoleFilter;
  /**
   * Decides profile attribute sub filters by their name instead of by a flag; each select or skip
   * call replaces the whole predicate, so only the last call counts.
   */
  private Predicate<? super String> _selectProfileAttributeFilter;
  private boolean _selectStartAndEndDateFilter;
  private boolean _selectStartDateFilter;
  private boolean _selectPersonIdFilter;
  /**
   * Assigned only in the constructor and never changed afterwards, so selectAll keeps member,
   * inherit member, inherit admin and coadmin sub filters for good, and skipAll drops them for
   * good.
   */
  private final boolean _selectMemberFilter;
  private final boolean _selectInheritMemberFilter;
  private final boolean _selectInheritAdminFilter;
  private boolean _selectDocumentFileTypeFilter;
  private boolean _selectModificationDateFilter;
  private Predicate<? super DynamicAttributeId> _selectEntityDynAttFilter;
  private final boolean _selectCoadminSubFilter;
  private boolean _selectArchiveSubFilter;
  private boolean _selectBlockedSubFilter;
  private boolean _selectEntityStatusFilter;
  private boolean _selectTagFilter;
  private boolean _selectConversationTypeFilter;
  private boolean _selectDriveDocumentTypeFilter;

  /**
   * Private so callers go through selectAll or skipAll; the flag sets every boolean switch and
   * turns both predicates into alwaysTrue or alwaysFalse.
   */
  private SubFilterSelector(final boolean initial) {
    _selectDateFilter = initial;
    _selectProfileAttributeFilter =
      initial ? Predicates.alwaysTrue() : Predicates.alwaysFalse();
    _selectStartAndEndDateFilter = initial;
    _selectStartDateFilter = initial;
    _selectPersonRoleFilter = initial;
    _selectPersonIdFilter = initial;
    _selectMemberFilter = initial;
    _selectInheritMemberFilter = initial;
    _selectInheritAdminFilter = initial;
    _selectDocumentFileTypeFilter = initial;
    _selectModificationDateFilter = initial;
    _selectEntityDynAttFilter =
      initial ? Predicates.alwaysTrue() : Predicates.alwaysFalse();
    _selectCoadminSubFilter = initial;
    _selectArchiveSubFilter = initial;
    _selectBlockedSubFilter = initial;
    _selectEntityStatusFilter = initial;
    _selectTagFilter = initial;
    _selectConversationTypeFilter = initial;
    _selectDriveDocumentTypeFilter = initial;
  }

  /**
   * Keeps every kind of sub filter until skip calls remove kinds.
   */
  @Nonnull
  public static SubFilterSelector selectAll() {
    return new SubFilterSelector(true);
  }

  /**
   * Drops every kind except publication date filters, which the visitor always keeps, until select
   * calls add kinds back.
   */
  @Nonnull
  public static SubFilterSelector skipAll() {
    return new SubFilterSelector(false);
  }

  /**
   * Each setter mutates this instance and returns it, so calls can be chained on the selector
   * built by selectAll or skipAll.
   */
  @Nonnull
  public SubFilterSelector selectDateSubFilter() {
    _selectDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectPersonRoleSubFilter() {
    _selectPersonRoleFilter = true;
    return this;
  }

  /**
   * Replaces any earlier name predicate; for example
   * skipAll().selectProfileAttributeSubFilter("a").selectProfileAttributeSubFilter("b") keeps only
   * profile attribute filters named "b", not those named "a".
   */
  @Nonnull
  public SubFilterSelector selectProfileAttributeSubFilter(@Nonnull final String name) {
    _selectProfileAttributeFilter = Predicates.equalTo(name);
    return this;
  }

  @Nonnull
  public SubFilterSelector selectPersonIdySubFilter() {
    _selectPersonIdFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectStartAndEndDateSubFilter() {
    _selectStartAndEndDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectStartDateSubFilter() {
    _selectStartDateFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectDocumentFileTypeSubFilter() {
    _selectDocumentFileTypeFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectModificationDateSubFilter() {
    _selectModificationDateFilter = true;
    return this;
  }

  /**
   * Matches ids with equals and replaces any earlier id predicate, so only one attribute id can be
   * selected at a time.
   */
  @Nonnull
  public SubFilterSelector selectEntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId id) {
    _selectEntityDynAttFilter = Predicates.equalTo(id);
    return this;
  }

  @Nonnull
  public SubFilterSelector selectArchiveSubFilter() {
    _selectArchiveSubFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectBlockedSubFilter() {
    _selectBlockedSubFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectEntityStatusSubFilter() {
    _selectEntityStatusFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectTagSubFilter() {
    _selectTagFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectConversationTypeSubFilter() {
    _selectConversationTypeFilter = true;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipDateSubFilter() {
    _selectDateFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipPersonRoleSubFilter() {
    _selectPersonRoleFilter = false;
    return this;
  }

  /**
   * Keeps every name except the given one, even after skipAll; for example
   * skipAll().skipProfileAttributeSubFilter("a") keeps filters named "b" and drops only "a".
   */
  @Nonnull
  public SubFilterSelector skipProfileAttributeSubFilter(@Nonnull final String name) {
    _selectProfileAttributeFilter = Predicates.not(Predicates.equalTo(name));
    return this;
  }

  @Nonnull
  public SubFilterSelector skipPersonIdySubFilter() {
    _selectPersonIdFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipStartAndEndDateSubFilter() {
    _selectStartAndEndDateFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipDocumentFileTypeSubFilter() {
    _selectDocumentFileTypeFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipModificationDateSubFilter() {
    _selectModificationDateFilter = false;
    return this;
  }

  /**
   * Like the profile attribute variant, keeps every attribute id that is not equal to id and
   * discards any predicate set earlier.
   */
  @Nonnull
  public SubFilterSelector skipEntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId id) {
    this._selectEntityDynAttFilter = Predicates.not(Predicates.equalTo(id));
    return this;
  }

  @Nonnull
  public SubFilterSelector skipArchiveSubFilter() {
    _selectArchiveSubFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipBlockedSubFilter() {
    _selectBlockedSubFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipEntityStatusSubFilter() {
    _selectEntityStatusFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipTagSubFilter() {
    this._selectTagFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector skipConversationTypeSubFilter() {
    this._selectConversationTypeFilter = false;
    return this;
  }

  @Nonnull
  public SubFilterSelector selectDriveDocumentTypeSubFilter() {
    this._selectDriveDocumentTypeFilter = true;
    return this;
  }

  /**
   * Returns an empty set for null input. The builder drops filters equal to one already added and
   * keeps the input's iteration order, so the result follows the order of the given set.
   */
  @Nonnull
  public ImmutableSet<SubFilter> on(@Nullable final Set<SubFilter> subFilter) {
    if (subFilter == null) {
      return ImmutableSet.of();
    }
    final ImmutableSet.Builder<SubFilter> builder = ImmutableSet.builder();
    for (final SubFilter sub : subFilter) {
      // The inner visitor reads the outer switches at visit time, so changes made between calls to
      // on take effect on the next call.
      final SelectionVisitor selectVisitor = new SelectionVisitor();
      // Each visit returns the filter to keep it or null to drop it; a null element in the set
      // fails here with a NullPointerException.
      final SubFilter accepted = sub.accept(selectVisitor);
      if (accepted != null) {
        builder.add(accepted);
      }
    }
    return builder.build();
  }

  /**
   * Selects the first matching sub filter in the given set of sub filter.
   *
   * @param subFilter a set of sub filter to select from, may be {@code null} and may not
   *        contain null elements
   * @param defaultValue value returned if no sub filter matches
   * @return matching sub filter or {@code defaultValue}
   */
  @CheckForNull
  public SubFilter first(@Nullable final Set<SubFilter> subFilter, @Nullable final SubFilter defaultValue) {
    // Which filter counts as first depends on the iteration order of the given set, since on
    // preserves it; an empty or null set yields defaultValue.
    return Iterables.getFirst(on(subFilter), defaultValue);
  }

  /**
   * Non-static so each visit method can read the enclosing selector's switches and call on for
   * nested filters.
   */
  private final class SelectionVisitor implements SubFilterVisitor<SubFilter> {
    @Override
    public SubFilter visitDateSubFilter(final DateSubFilter filter) {
      return _selectDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
      return _selectStartAndEndDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitStartDateSubFilter(final StartDateSubFilter filter) {
      return _selectStartDateFilter ? filter : null;
    }

    @Override
    public SubFilter visitPersonRoleSubFilter(final PersonRoleSubFilter roleSubFilter) {
      return _selectPersonRoleFilter ? roleSubFilter : null;
    }

    @Override
    public SubFilter visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
      return _selectPersonIdFilter ? personIdSubFilter : null;
    }

    @Override
    public SubFilter visitOrSubFilter(final OrSubFilter orSubFilter) {
      // Filters the children with the same switches; for example an or of a date and a tag filter
      // with dates skipped yields a new or holding only the tag filter.
      final ImmutableSet<SubFilter> filtered = on(ImmutableSet.copyOf(orSubFilter.getChildFilter()));
      // An or whose children are all dropped is dropped itself; otherwise a new OrSubFilter is
      // built even when every child was kept.
      return filtered.isEmpty() ? null : new OrSubFilter(filtered);
    }

    @Override
    public SubFilter visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
      return _selectMemberFilter ? entityMemberSubFilter : null;
    }

    @Override
    public SubFilter visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
      // publication date filters are always kept
      return publicationDateFilter;
    }

    @Override
    public SubFilter visitDocumentFileType(final DocumentFileTypeSubFilter documentFileTypeSubfilter) {
      return _selectDocumentFileTypeFilter ? documentFileTypeSubfilter : null;
    }

    @Override
    public SubFilter visitModificationDate(final ModificationDateSubFilter modificationDateSubFilter) {
      return _selectModificationDateFilter ? modificationDateSubFilter : null;
    }

    @Override
    public SubFilter visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
      // Passes the filter's attribute id to the current predicate, which is alwaysTrue,
      // alwaysFalse, equal to one id or not equal to one id.
      return _selectEntityDynAttFilter.apply(subFilter.getAttributeId())
        ? subFilter
        : null;

    }

    @Override
    public SubFilter visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
      return _selectInheritMemberFilter ? inheritMemberSubFilter : null;
    }

    @Override
    public SubFilter visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
      return _selectInheritAdminFilter ? inheritAdminSubFilter : null;
    }

    @Override
    public SubFilter visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
      return _selectCoadminSubFilter ? coadminSubFilter : null;
    }

    @Override
    public SubFilter visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
      return _selectArchiveSubFilter ? archiveSubFilter : null;
    }

    @Override
    public SubFilter visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
      return _selectBlockedSubFilter ? blockedSubFilter : null;
    }

    @Override
    public SubFilter visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
      return _selectEntityStatusFilter ? entityStatusSubFilter : null;
    }

    @Override
    public SubFilter visitTagSubFilter(final TagSubFilter tagSubFilter) {
      return _selectTagFilter ? tagSubFilter : null;
    }

    @Override
    public SubFilter visitDriveFileTypeSubFilter(final DriveFileTypeSubFilter driveFileTypeSubFilter) {
      // Drive file type sub filters follow the conversation type selection.
      return _selectConversationTypeFilter ? driveFileTypeSubFilter : null;
    }

    @Override
    public SubFilter visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subfilter) {
      // Passes the filter's name to the current predicate, chosen by the factory or by the last
      // select or skip call for profile attributes.
      return _selectProfileAttributeFilter.apply(subfilter
        .getName())
        ? subfilter
        : null;
    }

    @Override
    public SubFilter visitDriveDocumentTypeSubFilter(final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
      return _selectDriveDocumentTypeFilter ? driveDocumentTypeSubfilter : null;
    }
  }

  /**
   * Builds a debug string through the Guava helper, listing each boolean switch under its field
   * name without the leading underscore.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("selectDateFilter", _selectDateFilter)
      .add("selectPersonRoleFilter", _selectPersonRoleFilter)
      .add("selectStartAndEndDateFilter", _selectStartAndEndDateFilter)
      .add("selectPersonIdFilter", _selectPersonIdFilter)
      .add("selectMemberFilter", _selectMemberFilter)
      .add("selectInheritMemberFilter", _selectInheritMemberFilter)
      .add("selectInheritAdminFilter", _selectInheritAdminFilter)
      .add("selectDocumentFileTypeFilter", _selectDocumentFileTypeFilter)
      .add("selectModificationDateFilter", _selectModificationDateFilter)
      .add("selectCoadminSubFilter", _selectCoadminSubFilter)
      .add("selectArchiveSubFilter", _selectArchiveSubFilter)
      .add("selectBlockedSubFilter", _selectBlockedSubFilter)
      .add("selectEntityStatusFilter", _selectEntityStatusFilter)
      .add("selectTagFilter", _selectTagFilter)
      .add("selectConversationTypeFilter", _selectConversationTypeFilter)
      .add("selectDriveDocumentTypeFilter", _selectDriveDocumentTypeFilter)
      .toString();
  }

}
