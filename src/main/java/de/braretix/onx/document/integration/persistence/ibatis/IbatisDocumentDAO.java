/*
 * Implements the document DAO with iBATIS: file type queries go straight through the SQL map
 * client, while token statements go through a statement builder bound to the "MdlDocument"
 * namespace. Both file type methods run the same "getFileTypes" statement, one returning a list
 * and one a map keyed by the "extension" property. Insert and bulk-delete failures raised as
 * DAOException are logged and reported as 0 instead of being rethrown.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.document.integration.persistence.DocumentDAO;
import de.braretix.onx.document.server.model.DBDocumentAccessToken;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("mdlDocumentDAO")
public class IbatisDocumentDAO implements DocumentDAO {
  private static final Logger LOG = LoggerFactory.getLogger(IbatisDocumentDAO.class);
  /**
   * Prefix for statement ids used directly with the SQL map client, for example
   * "MdlDocument.getFileTypes".
   */
  private static final String NAMESPACE = "MdlDocument.";

  private final SqlMapClient _sqlMapClient;
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  @ParametersAreNonnullByDefault
  public IbatisDocumentDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
      final StatementBuilderFactory statementBuilderFactory) {
    _sqlMapClient = sqlMapper;
    // The builder carries the namespace itself, so token statements are named without the prefix.
    _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("MdlDocument");
  }

  @Override
  public List<FileType> getFileTypes() {
    return IbatisDAOUtil.wrappedQueryForList(FileType.class, _sqlMapClient, NAMESPACE + "getFileTypes");
  }

  @Override
  public Map<String, FileType> getFileTypesMap() {
    // Same query as getFileTypes, keyed by each row's extension property.
    return IbatisDAOUtil.wrappedQueryForMap(_sqlMapClient, NAMESPACE + "getFileTypes", null, "extension");
  }

  @Override
  public int createDocumentAccessToken(final DocumentAccessTokenId token, final DateTime tokenExpiry, final String documentId) {
    try {
      _statementBuilder.insert("insertDocumentAccessToken")
          .param("token", token, "tokenExpiry", tokenExpiry, "documentId", documentId)
          .orNull();
      // 1 signals that the insert threw no DAOException; the service turns anything else into a
      // null token.
      return 1;
    } catch (final DAOException e) {
      LOG.error("Error inserting document access token {} : {}", documentId, e.getMessage());
      return 0;
    }
  }

  @Override
  public int deleteDocumentAccessTokens(final Set<DocumentAccessTokenId> tokens) {
    // An empty set returns 0 without touching the database.
    if (Iterables.isEmpty(tokens)) {
      return 0;
    }
    try {
      // The builder's result is cast to Integer and returned as the count of deleted rows.
      return (Integer)_statementBuilder.delete("deleteDocumentAccessTokens")
          .partition(tokens);
    } catch (final DAOException e) {
      // the tokens themselves are secrets and are not logged
      LOG.error("Error deleting {} document access tokens : {}", tokens.size(), e.getMessage());
      return 0;
    }
  }

  @Override
  public DBDocumentAccessToken getDocumentAccessToken(final DocumentAccessTokenId token) {
    // Looks the token up by its id string; the result is cast and may be null when no row exists.
    return (DBDocumentAccessToken)_statementBuilder.select("getDocumentAccessToken")
        .param(token.getId())
        .singleObject();
  }

  @Override
  public void removeTokensExpiredBefore(final DateTime dateTime) {
    // Deletes in one statement every token whose expiry lies before the given time.
    _statementBuilder.delete("removeTokensExpiredBefore")
        .param("dateTime", dateTime);
  }
}
