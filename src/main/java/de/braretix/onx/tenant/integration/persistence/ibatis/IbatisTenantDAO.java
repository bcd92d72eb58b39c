/*
 * Stores tenants through the iBatis statement builder for the Tenant namespace. A TenantId is
 * turned into its string form on the way in and parsed back on the way out. Reads go straight to
 * the statement builder. Upsert runs an update and, when no row was touched, an insert, both
 * inside one transaction.
 */
package de.braretix.onx.tenant.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation (namespace "Tenant", table tenant: id, name, logo_id, deepl_key). The
 * tenant id is bound as its uuid string; rows come back as maps with the keys id, name, logoId and
 * deeplKey.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisTenantDAO implements TenantDAO {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisTenantDAO(final StatementBuilderFactory statementBuilderFactory,
            final TransactionHelper transactionHelper) {
        // Every statement name used below is resolved in the Tenant namespace.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Tenant");
        _transactionHelper = transactionHelper;
    }

    @Override
    @Nonnull
    public Optional<Tenant> get(final TenantId tenantId) {
        final Map<String, Object> row = _statementBuilder.select("getTenant").param(toParam(tenantId)).asObject();
        // The select yields null when no row matches, which ofNullable turns into an empty
        // Optional.
        return Optional.ofNullable(row).map(IbatisTenantDAO::toTenant);
    }

    @Override
    @Nonnull
    public List<TenantId> getAllTenants() {
        final ImmutableList<Object> ids = _statementBuilder.select("getAllTenantIds").noParam().asList();
        // A single id that cannot be parsed fails the whole call with IllegalStateException
        // instead of being skipped.
        return ids.stream()
                .map(id -> TenantId.parse(String.valueOf(id)).orElseThrow(
                        () -> new IllegalStateException("invalid tenant id in database: " + id)))
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public void upsert(final TenantId tenantId, final String name, final String logoId, final String deeplKey) {
        final Map<String, Object> row = new HashMap<>();
        row.put("id", toParam(tenantId));
        row.put("name", name);
        row.put("logoId", logoId);
        row.put("deeplKey", deeplKey);
        // Running both statements in one transaction makes the update and the fallback insert
        // commit or roll back as one unit.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // The update runs first. Zero affected rows means the tenant does not exist yet, so it
            // is inserted; otherwise the existing row has been overwritten.
            if (_statementBuilder.update("updateTenant").param(row) == 0) {
                _statementBuilder.insert("insertTenant").param(row);
            }
        });
    }

    @Override
    public void delete(final TenantId tenantId) {
        _statementBuilder.delete("deleteTenant").param(toParam(tenantId));
    }

    @Nonnull
    private static String toParam(final TenantId tenantId) {
        // This is the same string form that getAllTenants and toTenant parse back with
        // TenantId.parse.
        return tenantId.getId().toString();
    }

    @Nonnull
    private static Tenant toTenant(final Map<String, Object> row) {
        final Object id = row.get("id");
        final TenantId tenantId = TenantId.parse(String.valueOf(id))
                .orElseThrow(() -> new IllegalStateException("invalid tenant id in database: " + id));
        // The casts assume the name, logoId and deeplKey columns come back as strings or null.
        return new Tenant(tenantId, (String) row.get("name"), (String) row.get("logoId"), (String) row.get("deeplKey"));
    }
}
