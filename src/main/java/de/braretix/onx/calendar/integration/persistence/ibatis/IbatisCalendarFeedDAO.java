/*
 * Implements the calendar feed token storage by running named iBATIS statements of the
 * "CalendarFeed" namespace through one statement builder created in the constructor. Each method
 * picks a statement by name, binds its arguments as named parameters or as the whole token object,
 * and returns either a single mapped object or nothing.
 */
package de.braretix.onx.calendar.integration.persistence.ibatis;

import de.braretix.onx.calendar.integration.persistence.CalendarFeedDAO;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the access tokens of the calendar feeds with iBATIS (statements of the namespace
 * "CalendarFeed").
 */
@Service("ibatisCalendarFeedDAO")
@ParametersAreNonnullByDefault
public class IbatisCalendarFeedDAO implements CalendarFeedDAO {

    /**
     * Bound to the "CalendarFeed" namespace once, so every statement name below is resolved inside
     * that namespace.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisCalendarFeedDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("CalendarFeed");
    }

    @Override
    public DBICalAccessToken getTokenByPersonId(final PersonId personId) {
        // asObject maps at most one row to a token; the interface allows null when the person has
        // no token.
        return _ibatisBuilder.select("getTokenByPersonId").param("personId", personId).asObject();
    }

    @Override
    public DBICalAccessToken getTokenByToken(final String token) {
        // Same lookup as by person, keyed by the token string instead, for resolving an incoming
        // feed request to its owner.
        return _ibatisBuilder.select("getTokenByToken").param("token", token).asObject();
    }

    @Override
    public int insertToken(final DBICalAccessToken token) {
        // The whole token object is the parameter, so the statement reads token, person id and
        // active flag from its properties.
        _ibatisBuilder.insert("insertToken").param(token);
        // Returns 1 without reading a row count from the insert call.
        return 1;
    }

    @Override
    public void deleteTokenByPersonId(final PersonId personId) {
        _ibatisBuilder.delete("deleteTokenByPersonId").param("personId", personId);
    }

    @Override
    public void updateTokenStatus(final PersonId personId, final boolean active) {
        // Both values are bound by name in one call, as alternating name and value arguments.
        _ibatisBuilder.update("updateTokenStatus").param("personId", personId, "active", active);
    }
}
