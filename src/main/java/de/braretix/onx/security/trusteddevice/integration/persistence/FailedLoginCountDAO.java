package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;
import java.time.LocalDateTime;
import javax.annotation.Nonnull;

/**
 * The failed logins counted per person.
 */
public interface FailedLoginCountDAO {

    /**
     * Counts a failed login of the person at the time now; failures counted before countedAfter are forgotten
     * (the count starts again at now).
     *
     * @return the count after this failure
     */
    @Nonnull
    DBFailedLoginCount countFailedLogin(@Nonnull PersonId personId, @Nonnull LocalDateTime now,
            @Nonnull LocalDateTime countedAfter);

    /**
     * Forgets the failed logins of the person.
     */
    void deleteFailedLoginCount(@Nonnull PersonId personId);
}
