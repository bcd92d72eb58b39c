/*
 * Counts failed logins through the mapper in two steps: an upsert statement that adds, raises or
 * restarts the count, then a read of the row it left.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.FailedLoginCountDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.FailedLoginCountMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;
import java.time.LocalDateTime;
import javax.annotation.ParametersAreNonnullByDefault;
import org.springframework.stereotype.Repository;

/**
 * {@link FailedLoginCountDAO} over the MyBatis {@link FailedLoginCountMapper}.
 */
@Repository
@ParametersAreNonnullByDefault
public class FailedLoginCountDAOImpl implements FailedLoginCountDAO {

    private final FailedLoginCountMapper _mapper;

    public FailedLoginCountDAOImpl(final FailedLoginCountMapper mapper) {
        _mapper = mapper;
    }

    @Override
    public DBFailedLoginCount countFailedLogin(final PersonId personId, final LocalDateTime now,
            final LocalDateTime countedAfter) {
        // The write must come first so that the read already sees this failure counted.
        _mapper.countFailedLogin(personId, now, countedAfter);
        final DBFailedLoginCount result = _mapper.getFailedLoginCountByPerson(personId);
        // If no row is found by the read, e.g. deleted between the two calls, the result is that
        // of a first failure: counted since now, count 1.
        return result != null ? result : new DBFailedLoginCount(personId, now, 1);
    }

    @Override
    public void deleteFailedLoginCount(final PersonId personId) {
        _mapper.deleteFailedLoginCountForPerson(personId);
    }
}
