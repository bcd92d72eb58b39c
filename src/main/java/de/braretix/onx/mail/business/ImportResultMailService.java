package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails the results of imports.
 */
@ParametersAreNonnullByDefault
public interface ImportResultMailService {

    /**
     * Tells the configured recipient of failed imports about the failure.
     */
    void notifyImportFailed(String message);

    /**
     * Sends the statistics of an import to the person who started it.
     */
    void sendImportResult(PersonId receiverId, ImportStatistics statistics);
}
