package de.braretix.onx.document.integration.persistence;

import de.braretix.onx.document.server.model.DBDocumentAccessToken;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * This class contains all DAO methods for the Model "Document".
 */
@Deprecated
public interface DocumentDAO {

  /**
   * Get a list of all FileTypes.
   * 
   * @return A list of all FileTypes.
   */
  public List<FileType> getFileTypes();
  
  /**
   * Get a list of all FileTypes as Map (K=extension).
   * 
   * @return A list of all FileTypes.
   */
  public Map<String, FileType> getFileTypesMap();

  /**
   * Create a document access token
   * 
   * @param token
   * @param tokenExpiry
   * @param documentId
   * @return the result of the insert
   */
  public int createDocumentAccessToken(@Nonnull final DocumentAccessTokenId token,
      @Nonnull final DateTime tokenExpiry,
      @Nonnull final String documentId);

  /**
   * Delete a set of tokens.
   *
   * @param expiredTokens the tokens to be deleted
   * @return the number of rows affected
   */
  public int deleteDocumentAccessTokens(@Nonnull final Set<DocumentAccessTokenId> expiredTokens);

  /**
   * Get a document access token from the db
   *
   * @param token
   * @return the document access token
   */
  @CheckForNull
  public DBDocumentAccessToken getDocumentAccessToken(@Nonnull final DocumentAccessTokenId token);

  /**
   * Remove tokens expired before the given date
   *
   * @param dateTime
   */
  public void removeTokensExpiredBefore(@Nonnull final DateTime dateTime);

}
