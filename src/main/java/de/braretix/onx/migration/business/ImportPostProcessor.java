package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Runs on every batch after it was imported.
 *
 * @param <T> type of the imported models
 */
@ParametersAreNonnullByDefault
public interface ImportPostProcessor<T> extends ImportProcessor {

    /**
     * Called once per batch, after that batch was imported; events for the batch go to
     * eventCollector.
     */
    void process(List<? extends T> importModels, ImportUpdateEventCollector eventCollector);
}
