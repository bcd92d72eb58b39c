/*
 * Identifies a drive document by a string id. It converts between that id and a text form carrying
 * a fixed prefix, and dispatches to three kinds of visitor.
 */
package de.braretix.onx.drive.shared.model;

import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.StringItemId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentId extends StringItemId implements JCMediaContentId, SearchableId.SearchableItemId {
  public static final String DOCUMENT_ID_PREFIX = "DOCUMENT,";
  private static final long serialVersionUID = 1L;

  @Deprecated
  public DriveDocumentId() {
    super();
  }

  public DriveDocumentId(String id) {
    super(id);
  }

  /**
   * Creates a new random document id, i.e. a string containing random Hex
   * digits.
   * 
   */
  @Nonnull
  public static DriveDocumentId random() {
    // A UUID string, i.e. hex digits in hyphen-separated groups, with no prefix.
    return new DriveDocumentId(UUID.randomUUID().toString());
  }

  /**
   * 
   * @param documentId
   *          is a string description of the document with a prefix.
   */
  @CheckForNull
  public static DriveDocumentId fromString(@Nullable String documentId) {
    // Null passes through as null instead of failing.
    if (documentId == null) {
      return null;
    } else {
      // Only the prefixed form is accepted; a bare id such as one from random() throws here.
      if (!documentId.startsWith(DOCUMENT_ID_PREFIX)) {
        throw new IllegalArgumentException(documentId + " is in a wrong format");
      }

      // Strips the prefix, e.g. "DOCUMENT,abc" gives the id "abc".
      return new DriveDocumentId(documentId.substring(DOCUMENT_ID_PREFIX.length()));
    }
  }

  public String toDocumentId() {
    // Prepends the prefix to getId(), producing the form that fromString accepts.
    return DOCUMENT_ID_PREFIX + getId();
  }

  @Override
  public ItemType getType() {
    return ItemType.DRIVE_DOCUMENT;
  }

  /**
   * Each accept overload calls the matching visitor's visit with this id.
   */
  @Override
  public <T> T accept(ItemIdVisitor<T> v) {
    return v.visit(this);
  }

  @Override
  public <T> T accept(JCMediaContentId.Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public <T> T accept(de.braretix.onx.container.shared.model.SearchableId.Visitor<T> visitor) {
    return visitor.visit(this);
  }

}
