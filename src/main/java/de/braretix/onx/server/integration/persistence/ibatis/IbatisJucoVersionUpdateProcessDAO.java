/*
 * Reads and writes recorded runs of version update processes through iBATIS statements in the
 * JucoVersionUpdateProcess namespace. Both queries pass the process type by its enum constant
 * name, and the per-host query also passes the host. Each query returns a single object that may
 * be null, and the DAO wraps it in a Guava Optional. The insert hands the whole record to the
 * statement as its parameter object.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.google.common.base.Optional;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.server.integration.persistence.JucoVersionUpdateProcessDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link JucoVersionUpdateProcessDAO} (namespace JucoVersionUpdateProcess).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisJucoVersionUpdateProcessDAO implements JucoVersionUpdateProcessDAO {

    private final IbatisStatementBuilder _ibatisStatementBuilder;

    @Autowired
    public IbatisJucoVersionUpdateProcessDAO(final StatementBuilderFactory statementBuilderFactory) {
        // The builder is bound to one namespace, so the statement names used below resolve within
        // the JucoVersionUpdateProcess mapping.
        _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("JucoVersionUpdateProcess");
    }

    @Nonnull
    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecution(final JucoVersionUpdateProcess processType) {
        // The enum is sent as name(), so renaming a constant changes the value this query matches
        // against stored rows.
        final DBJucoVersionUpdateProcess result = _ibatisStatementBuilder.select("getLastExecution")
                .param("processType", processType.name()).asObject();
        // A null from asObject becomes Optional.absent() and never reaches callers as null.
        return Optional.fromNullable(result);
    }

    @Nonnull
    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnHost(final JucoVersionUpdateProcess processType,
            final String host) {
        final DBJucoVersionUpdateProcess result = _ibatisStatementBuilder.select("getLastExecutionOnHost")
                .param("processType", processType.name(), "host", host).asObject();
        return Optional.fromNullable(result);
    }

    @Override
    public void insert(final DBJucoVersionUpdateProcess process) {
        _ibatisStatementBuilder.insert("insert").param(process);
    }
}
