/*
 * Turns a sub filter into a value of type T, with one method per sub filter class.
 * SubFilter.accept takes this visitor; StartDateSubFilter and StartAndEndDateSubFilter, for
 * example, call their matching method with themselves. A new sub filter kind needs its class's
 * accept to call a new method added here, which every concrete implementing class must then
 * provide.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over all sub filter kinds.
 *
 * @param <T> result type
 */
public interface SubFilterVisitor<T> {

  T visitDateSubFilter(@Nonnull DateSubFilter subfilter);

  /**
   * Reached from StartAndEndDateSubFilter.accept, which passes itself, so the argument is never
   * null on that path.
   */
  T visitStartAndEndDateSubFilter(@Nonnull StartAndEndDateSubFilter filter);

  T visitStartDateSubFilter(@Nonnull StartDateSubFilter filter);

  T visitPersonRoleSubFilter(@Nonnull PersonRoleSubFilter filter);

  T visitPersonIdSubFilter(@Nonnull PersonIdSubFilter personIdSubFilter);

  T visitOrSubFilter(@Nonnull OrSubFilter orSubFilter);

  T visitEntityMemberSubFilter(@Nonnull EntityMemberSubFilter entityMemberSubFilter);

  T visitPublicationDate(@Nonnull PublicationDateFilter publicationDateFilter);

  T visitDocumentFileType(@Nonnull DocumentFileTypeSubFilter subfilter);

  T visitModificationDate(@Nonnull ModificationDateSubFilter subfilter);

  T visitEntityDynamicAttributeSubFilter(@Nonnull EntityDynamicAttributeSubFilter subFilter);

  T visitInheritMemberSubFilter(@Nonnull InheritMemberSubFilter inheritMemberSubFilter);

  T visitInheritAdminSubFilter(@Nonnull InheritAdminSubFilter inheritAdminSubFilter);

  T visitCoadminSubFilter(@Nonnull CoadminSubFilter coadminSubFilter);

  T visitArchiveSubFilter(@Nonnull ArchiveSubFilter archiveSubFilter);

  T visitBlockedSubFilter(@Nonnull BlockSubFilter blockedSubFilter);

  T visitEntityStatusSubFilter(@Nonnull EntityStatusSubFilter entityStatusSubFilter);

  T visitTagSubFilter(@Nonnull TagSubFilter tagSubFilter);

  T visitDriveFileTypeSubFilter(@Nonnull DriveFileTypeSubFilter driveFileTypeSubFilter);

  T visitProfileAttributeSubFilter(@Nonnull ProfileAttributeSubFilter subFilter);

  T visitDriveDocumentTypeSubFilter(@Nonnull DriveDocumentTypeSubFilter driveDocumentTypeSubfilter);
}
