/*
 * Maps password reset requests to rows of the iBatis namespace PasswordResetRequest, with the
 * columns personId, code and expiry. Registering first deletes all earlier requests of the person,
 * so through this class a person holds at most one code. Reads look a request up by its code, and
 * removal deletes by person.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores password reset requests with iBatis (namespace "PasswordResetRequest").
 */
@Service
@ParametersAreNonnullByDefault
public class PasswordResetRequestServiceImpl implements PasswordResetRequestService {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public PasswordResetRequestServiceImpl(final StatementBuilderFactory statementBuilderFactory, final TransactionHelper transactionHelper) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("PasswordResetRequest");
        _transactionHelper = transactionHelper;
    }

    @Override
    public void registerPasswordResetRequest(final PasswordResetRequest request) {
        final Map<String, Object> row = new HashMap<>();
        row.put("personId", request.getPersonId());
        row.put("code", request.getCode());
        row.put("expiry", request.getExpiry());
        // Delete and insert run inside one doInTransactionWithoutResult call, and the row map is
        // built before it, so the callback only issues the two statements.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            _statementBuilder.delete("deleteRequestsOfPerson").param(request.getPersonId());
            _statementBuilder.insert("insertRequest").param(row);
        });
    }

    @Override
    public PasswordResetRequest getPasswordResetRequest(final String code) {
        final Map<String, Object> row = _statementBuilder.select("getRequestByCode").param(code).asObject();
        // No row for the code gives null, which NewPasswordServiceImpl reports as INVALID.
        if (row == null) {
            return null;
        }
        // The casts rely on the mapping returning a PersonId, a String and a Date under these
        // keys.
        return new PasswordResetRequest((PersonId) row.get("personId"), (String) row.get("code"), (Date) row.get("expiry"));
    }

    @Override
    public void removePasswordResetRequests(final PersonId personId) {
        _statementBuilder.delete("deleteRequestsOfPerson").param(personId);
    }
}
