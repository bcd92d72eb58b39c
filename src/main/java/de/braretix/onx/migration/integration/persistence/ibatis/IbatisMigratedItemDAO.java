/*
 * Implements MigratedItemDAO on an IbatisStatementBuilder bound to the MigratedItem statement
 * namespace. It writes origin-to-destination pairs in a batch and reads them back for a set of
 * origin ids.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisMigratedItemDAO implements MigratedItemDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisMigratedItemDAO(StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("MigratedItem");
    }

    @Override
    public void insertMigrations(Map<String, ? extends ItemId> migrationMappings) {
        // Each map entry becomes one "insert" statement with originId and destinationId
        // parameters, all run inside the builder's batch call; an empty map issues no inserts.
        _statementBuilder.batch(sqlMapClient -> migrationMappings
                .forEach(
                        (origin, destination) -> _statementBuilder
                                .insert(
                                        "insert")
                                .param(
                                        "originId",
                                        origin,
                                        "destinationId",
                                        destination)));
    }

    @Override
    public <T> ImmutableMap<T, ItemId> getMigrationsByIds(Set<String> itemIds) {
        // Rows from getByOriginIds become map entries keyed by the origin_id column, with
        // destination_id as the value; T is not checked, so it must match what the origin_id
        // column yields.
        return _statementBuilder
                .select("getByOriginIds")
                .partition(itemIds)
                .asMap("origin_id", "destination_id");
    }
}
