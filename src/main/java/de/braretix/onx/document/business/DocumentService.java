package de.braretix.onx.document.business;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contract for file type lookup and for short-lived access tokens that bind a token to one
 * document id. Token lookups and validity checks may delete expired tokens as a side effect.
 */
public interface DocumentService {
  /**
   * Returns a {@code FileType} object for the given {@code filename}. The object is based on the
   * extension of the file.
   * <p>
   * If the extension is unknown, returns an unknown {@code FileType} object.
   * 
   * @param filename the file name (with extension) to extract the type information from, may be
   *        blank; if null, it will be evaluated as blank
   * @return the file type
   */
  @Nonnull
  public FileType getFileTypeByFileName(@Nonnull final String filename);

  /**
   * Returns a {@code FileType} object for the given {@code filename} or {@code mimeType}.
   * <p>
   * Checks the mime type first, and if no type is found for the filename.
   * <p>
   * If the file type is unknown, returns an unknown {@code FileType} object.
   * 
   * @param mimeType the mime type of the file to extract the type information from
   * @param filename the file name (with extension) to extract the type information from
   * @return the file type
   */
  @Nonnull
  public FileType getFileTypeByMimeTypeOrFileName(@Nullable final String mimeType,
      @Nullable final String filename);

  /**
   * Returns the icon URL of the file type matching the given file name.
   * 
   * @param fileName the file name (with extension)
   * @return the icon URL
   */
  public String getIconUrl(final String fileName);

  /**
   * Returns a map of {@code FileType}s, mapped by their id.
   * 
   * @return the map of file types
   */
  @Nonnull
  public Map<Long, FileType> getFileTypes();

  /**
   * Create a document access token
   * 
   * @param documentId
   * @return the document access token
   */
  @CheckForNull
  public DocumentAccessTokenId createDocumentAccessToken(@Nonnull final ItemId documentId);

  /**
   * Create a document access token.
   * 
   * @param documentId the document id
   * @return the document access token
   */
  @CheckForNull
  public DocumentAccessTokenId createDocumentAccessToken(@Nonnull final String documentId);

  /**
   * Check if a given document access token is valid
   * 
   * @param token
   * @param documentId
   * @return whether the document access token is valid or not
   */
  public boolean isDocumentAccessTokenValid(@Nonnull final DocumentAccessTokenId token,
      @Nonnull final ItemId documentId);

  /**
   * Check if a given document access token is valid.
   * 
   * @param token the document access token
   * @param documentId the document id
   * @return whether the document access token is valid
   */
  public boolean isDocumentAccessTokenValid(@Nonnull final DocumentAccessTokenId token,
      @Nonnull final String documentId);

  /**
   * Delete expired tokens from db
   */
  public void deleteExpiredDocumentAccessTokens();
}
