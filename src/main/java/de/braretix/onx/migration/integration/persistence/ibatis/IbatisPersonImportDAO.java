/*
 * Runs named iBatis statements through IbatisDAOUtil and returns their result lists.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;

import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of {@link PersonImportDAO} based on iBatis 2 (namespace {@code PersonImport} of the
 * migration SqlMapClient, whose statements select from the import database).
 */
@ParametersAreNonnullByDefault
public class IbatisPersonImportDAO implements PersonImportDAO {

    /**
     * The trailing dot joins a statement name into ids such as PersonImport.getImportModels.
     */
    private static final String NAMESPACE = "PersonImport.";

    private final SqlMapClient _sqlMapper;

    /**
     * The qualifier picks the SqlMapClient bean named sqlMapClientMigration, so these statements
     * run against that client and not any other SqlMapClient bean.
     */
    @Autowired
    public IbatisPersonImportDAO(@Qualifier("sqlMapClientMigration") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    @Override
    public List<Map<String, Object>> getImportModels() {
        return IbatisDAOUtil.wrappedQueryForList(_sqlMapper, NAMESPACE + "getImportModels");
    }

    @Override
    public List<EntityId> getMembershipsByExternalId(final String externalId) {
        // The external id is the statement's only parameter object; the subscriptions query takes
        // it the same way.
        return IbatisDAOUtil.wrappedQueryForList(_sqlMapper, NAMESPACE + "getMembershipsByExternalId", externalId);
    }

    @Override
    public List<EntityId> getSubscriptionsByExternalId(final String externalId) {
        return IbatisDAOUtil.wrappedQueryForList(_sqlMapper, NAMESPACE + "getSubscriptionsByExternalId", externalId);
    }
}
