package de.braretix.onx.migration.business;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A pre- or post-processor of an import; {@link #init()} runs before and {@link #shutdown()} after
 * the whole import.
 */
public interface ImportProcessor {

    /**
     * Runs once before the whole import; empty by default, so override only when setup is needed.
     */
    default void init() {
    }

    /**
     * Runs once after the whole import, the counterpart of init().
     */
    default void shutdown() {
    }

    /**
     * Delivers additional data for a batch of imported models.
     *
     * @param <J> type of the imported models
     * @param <P> type of the additional data
     */
    @ParametersAreNonnullByDefault
    interface ImportDataProvider<J, P> {

        @Nonnull
        Iterable<P> getAdditionalImportDataFor(List<? extends J> importModels) throws ImportException;
    }
}
