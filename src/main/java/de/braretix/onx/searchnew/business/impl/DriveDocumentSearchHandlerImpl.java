/*
 * Spring service producing drive document badges and suggestions through the indexed-item base
 * with item type DRIVE_DOCUMENT. Drive data lives in the hit's drive-specific field map:
 * getDriveField reads the first value of a field, getDocumentType maps one of those values onto
 * the badge's enum, and getParentId parses the first direct parent id. initBadge and initSuggest
 * fill largely the same values. The suggestion also gets the dates and a bare parent id, while the
 * badge gets the parent id paired with the parent name. Each helper returns null rather than
 * throwing when data is missing or unparsable.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.business.DriveDocumentSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.ParentItemInfo;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of drive documents (indexed by the drive application) from the drive fields
 * of their documents: document type, mime type, size and the folder, share or entity they lie in.
 */
@Service
public class DriveDocumentSearchHandlerImpl
    extends AbstractIndexedItemSearchHandler<DriveDocumentId, DriveDocumentSearchResultBadgeModel, DriveDocumentSuggest>
    implements DriveDocumentSearchHandler {

  public DriveDocumentSearchHandlerImpl() {
    // DRIVE_DOCUMENT is matched by canHandle and stamped on every badge and suggestion.
    super(ItemType.DRIVE_DOCUMENT);
  }

  @Override
  public ImmutableMap<CompoundId, DriveDocumentSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createBadges(searchResultModel);
  }

  @Override
  public ImmutableMap<CompoundId, DriveDocumentSuggest> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createSuggests(searchResultModel);
  }

  @Override
  protected DriveDocumentId createId(final String stringId) {
    // Only the id part of the compound string is kept for the document id.
    return new DriveDocumentId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected DriveDocumentSearchResultBadgeModel newBadge() {
    return new DriveDocumentSearchResultBadgeModel();
  }

  @Override
  protected DriveDocumentSuggest newSuggest() {
    return new DriveDocumentSuggest();
  }

  @Override
  protected void initBadge(final DriveDocumentSearchResultBadgeModel badge, final CommonSearchResultModel searchResultModel) {
    // Called by createBadges once per hit, after the common fields; document type and mime type
    // may each end up null.
    badge.setDocumentType(getDocumentType(searchResultModel));
    badge.setMimeType(getDriveField(searchResultModel, CommonSearchModel.DRIVE_FILE_TYPE));
    badge.setFileSize(searchResultModel.getDriveFileSize());
    final ItemId parentId = getParentId(searchResultModel);
    // Parent info is set only when the parent id parsed; otherwise the badge keeps none.
    if (parentId != null) {
      badge.setParentItemInfo(new ParentItemInfo(parentId, searchResultModel.getParentName()));
    }
  }

  @Override
  protected void initSuggest(final DriveDocumentSuggest suggest, final CommonSearchResultModel searchResultModel) {
    suggest.setDocumentType(getDocumentType(searchResultModel));
    suggest.setMimeType(getDriveField(searchResultModel, CommonSearchModel.DRIVE_FILE_TYPE));
    suggest.setFileSize(searchResultModel.getDriveFileSize());
    // The dates are copied here because applySearchData fills only id, type and names.
    suggest.setModifyDate(searchResultModel.getModifyDate());
    suggest.setExpirationDate(searchResultModel.getExpirationDate());
    // Unlike the badge, the suggestion receives the parent id even when it is null.
    suggest.setParentId(getParentId(searchResultModel));
  }

  @CheckForNull
  private static DriveDocumentSearchResultBadgeModel.DocumentType getDocumentType(@Nonnull final CommonSearchResultModel model) {
    final String documentType = getDriveField(model, CommonSearchModel.DRIVE_DOCUMENT_TYPE);
    // An absent field returns null before valueOf, which would throw NullPointerException on null.
    if (documentType == null) {
      return null;
    }
    try {
      // Needs an exact constant name; any other value is caught below and yields null.
      return DriveDocumentSearchResultBadgeModel.DocumentType.valueOf(documentType);
    } catch (final IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * The first value of a drive field of the document.
   */
  @CheckForNull
  private static String getDriveField(@Nonnull final CommonSearchResultModel model, @Nonnull final String field) {
    final Map<String, Collection<String>> driveFields = model.getDriveSpecificFields();
    // A missing map, missing key or empty collection all lead to null; for ["application/pdf",
    // "x"] the result is "application/pdf".
    final Collection<String> values = driveFields != null ? driveFields.get(field) : null;
    return values != null ? Iterables.getFirst(values, null) : null;
  }

  /**
   * The folder, share or entity the document lies in directly; null for shares at the top.
   */
  @CheckForNull
  private static ItemId getParentId(@Nonnull final CommonSearchResultModel model) {
    final Iterable<String> directParentIds = model.getDirectParentIds();
    // Only the first direct parent is considered.
    final String parentId = directParentIds != null ? Iterables.getFirst(directParentIds, null) : null;
    if (parentId == null) {
      return null;
    }
    try {
      // An unparsable parent id throws IdParseException, turned into null so the badge or
      // suggestion is still built.
      return ItemId.parse(parentId);
    } catch (final IdParseException e) {
      return null;
    }
  }
}
