/*
 * Implements PersonImportMappingDAO on iBatis. Most methods call IbatisDAOUtil with the migration
 * SqlMapClient and a statement id built from NAMESPACE, while getAllMappingsOlderThan goes through
 * an IbatisStatementBuilder created with the configured JDBC database type. External ids are
 * lowercased on insert, and getInternalId reads its result under the lowercased username. Bulk
 * lookups return maps built from the key and value columns of each row.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * Implementation of {@link PersonImportMappingDAO} based on iBatis 2 (iBatis SQL Maps)
 */
public class IbatisPersonImportMappingDAO implements PersonImportMappingDAO {

    /**
     * Joined with "." and a statement name to form ids such as
     * "PersonImportMapping.getImportDate".
     */
    private static final String NAMESPACE = "PersonImportMapping";

    private final IbatisStatementBuilder _ibatisBuilder;
    private final SqlMapClient _sqlMapper;

    @Autowired
    public IbatisPersonImportMappingDAO(@Value("${JDBC.DBType}") String jdbcDBType,
            @Qualifier("sqlMapClientMigration")
            SqlMapClient sqlMapper) {
        // Only the builder receives the JDBC.DBType value; the builder and the direct
        // IbatisDAOUtil calls share the same SqlMapClient.
        _ibatisBuilder = new IbatisStatementBuilder(sqlMapper, NAMESPACE, jdbcDBType);
        _sqlMapper = sqlMapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertIdMapping(
            PersonId personId,
            String externalId,
            Date lastImportedChanges,
            ImportMethod importMethod) {
        // The external id is stored lowercased as the username parameter, so "Alice" is saved as
        // "alice"; ImmutableMap.of rejects null values, so every argument must be non-null.
        IbatisDAOUtil.wrappedInsert(
                _sqlMapper,
                NAMESPACE + ".insertUsernameAndPersonId",
                ImmutableMap.of(
                        "personId",
                        personId,
                        "username",
                        externalId.toLowerCase(),
                        "lastImportedChanges",
                        lastImportedChanges,
                        "importMethod",
                        importMethod));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeIdMapping(PersonId personId) {
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteUsernameByPersonId", personId);
    }

    @Override
    public void removeIdMapping(String externalId) {
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + ".deleteMappingByExternalId", externalId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExternalId(PersonId personId) {
        return IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getUsernameByPersonId", personId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersonId getInternalId(String username) {
        // Queries a one-element set and reads the result under the lowercased name, so "Alice" is
        // looked up as "alice"; returns null when no row matched that key.
        return getInternalIds(ImmutableSet.of(username)).get(username.toLowerCase());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, PersonId> getInternalIds(Iterable<String> usernames) {

        // ImmutableSet.copyOf drops duplicate usernames and rejects null ones before the
        // partitioned query runs.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(
                _sqlMapper,
                NAMESPACE + ".getPersonIdsByUsernames",
                "key",
                "value",
                ImmutableSet.copyOf(usernames),
                IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Date getImportDate(PersonId personId) {
        return IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + ".getImportDate", personId);
    }

    @Override
    public ImmutableMap<PersonId, String> getExternalIds(Set<PersonId> personIds) {
        return IbatisDAOUtil.wrappedPartitionQueryForMap(
                _sqlMapper,
                NAMESPACE + ".getExternalIdsByPersonIds",
                "key",
                "value",
                personIds,
                IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Map<String, PersonId> getAllMappings() {
        // Passes a null parameter object; each row maps its key column to its value column.
        return IbatisDAOUtil.wrappedQueryForMap(_sqlMapper, NAMESPACE + ".getAllMappings", null, "key", "value");
    }

    @Override
    public Map<String, PersonId> getAllMappingsOlderThan(int days) {
        // Unlike the other methods, this one uses the builder's database-specific select and
        // passes the day count as the "days" parameter.
        return
                this._ibatisBuilder
                        .selectDbSpecific("getAllMappingsOlderThan")
                        .param(Map.of("days", days))
                        .asMap("key", "value");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Map<String, PersonId> getAllMappingsForImportMethod(ImportMethod importMethod) {
        // Map.of throws NullPointerException for a null importMethod, so the query never runs in
        // that case.
        return IbatisDAOUtil.wrappedQueryForMap(
                _sqlMapper,
                NAMESPACE + ".getAllMappingsForImportMethod",
                Map.of("importMethod", importMethod),
                "key",
                "value");
    }
}
