/*
 * Deletes a person's stored search filters through the iBatis statement
 * SearchFilter.deleteByPersonId on the shared sqlMapClient.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.integration.persistence.SearchFilterDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of the stored search filters (namespace SearchFilter, table search_filter).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisSearchFilterDAO implements SearchFilterDAO {

  /**
   * Statement ids are this prefix plus the statement name, so the trailing dot must stay.
   */
  private static final String NAMESPACE = "SearchFilter.";

  private final SqlMapClient _sqlMapper;

  @Autowired
  public IbatisSearchFilterDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
    _sqlMapper = sqlMapper;
  }

  @Override
  public int deleteStoredSearchFilterByPersonId(final PersonId personId) {
    // Passes the person id as a boxed Long under the key personId, which the mapped statement has
    // to reference, and returns the delete count that wrappedDelete reports.
    return IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByPersonId",
        ImmutableMap.of("personId", Long.valueOf(personId.getId())));
  }
}
