package de.braretix.onx.migration.business;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Runs on every batch before it is imported.
 *
 * @param <T> type of the imported models
 */
@ParametersAreNonnullByDefault
public interface ImportPreProcessor<T> extends ImportProcessor {

    /**
     * Called once per batch, before the models of that batch are imported.
     */
    void process(List<? extends T> importModels);
}
