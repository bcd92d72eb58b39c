package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.ImportModel;
import de.braretix.onx.person.business.PersonService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This is a generic service to import data (as {@code ImportModels} from external sources.
 *
 * @param <T> the concrete {@link ImportModel} type which is imported.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractImportServiceImpl<T extends ImportModel> implements ImportService {
    protected final PersonService _personService;
    protected final UpdateEventHandler _updateHandler;
    protected final JCEventBus _eventBus;
    protected final Clock _clock;
    protected final ImportProcessLockService _importProcessLockService;


    private final ImportResultMailService _mailService;
    /**
     * Defaults to empty lists so that init, shutdown, pre- and post-processing are no-ops when no
     * setter was called; the setters replace the list reference as given.
     */
    private List<? extends ImportPostProcessor<? super T>> _postProcessorList = ImmutableList.of();
    private List<? extends ImportPreProcessor<? super T>> _preProcessorList = ImmutableList.of();

    public AbstractImportServiceImpl(PersonService personService, UpdateEventHandler updateEventHandler,
                                     JCEventBus eventBus, Clock clock, ImportResultMailService importResultMailService,
                                     ImportProcessLockService importProcessLockService) {
        _personService = personService;
        _updateHandler = updateEventHandler;
        _eventBus = eventBus;
        _clock = clock;
        _mailService = importResultMailService;
        _importProcessLockService = importProcessLockService;
    }

    /**
     * initialization before importing starts.
     */
    protected abstract void initBeforeImport();

    /**
     * cleanup after importing finished.
     */
    protected abstract void cleanUpAfterImport();

    /**
     * Runs one whole import: processors are initialised once, each batch is pre-processed,
     * processed and post-processed, and events are published after every batch. The first
     * RuntimeException or ImportException ends the whole import, is counted as one failed import
     * and triggers a failure mail; statistics are returned in every case except when
     * initBeforeImport itself throws.
     */
    @Override
    public ImportStatistics doImport() {

        PersonImportService.IMPORT_LOG.info("****** IMPORT STARTED ({}) *********",this.getClass().getSimpleName());
        ImportStatistics statistics = new ImportStatistics(_clock.now());

        // the collector which is filled with update events during the import
        ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();
        if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
            PersonImportService.IMPORT_LOG.info("* Starting import at "+statistics.getStartTime().toString());
        }

        // Called outside the try block, so an exception here propagates to the caller and neither
        // shutDownProcessors nor cleanUpAfterImport runs.
        initBeforeImport();

        try {
            initProcessors();
        
            // the import is processed in batches. This allows us to recover from unexpected errors.
            for (List<? extends T> importModels : getImportModels(statistics)) {
                try {
                    if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
                        PersonImportService.IMPORT_LOG.info("Processing import batch of "+importModels.size()+ " elements.");
                    }
                    // Pre-processor failures are logged inside preProcess and never abort the
                    // batch.
                    preProcess(importModels);

                    // actually process and persist a batch of imported elements
                    List<? extends T> toPostProcess = processBatch(importModels, statistics, eventCollector);
                    postProcess(toPostProcess, eventCollector);
                    // Counts batches, not elements: one successful batch increments this by one.
                    statistics.incSuccessfulImports();
                }
                
                finally {
                    // after processing, collected update events are submitted
                    // exceptions thrown during processing, however, are also thrown here.
                    publishEvents(eventCollector);
                }
            }
        } catch (RuntimeException | ImportException e) {
            // Only one failure is ever counted, because the catch is outside the loop and
            // processing stops at the first failing batch.
            statistics.incFailedImports();
            PersonImportService.IMPORT_LOG.error("Import failed", e);
            _mailService.notifyImportFailed(e.getMessage());
        } finally {
            // Runs on success and on failure, so processors get shutdown even if init or a batch
            // failed; initProcessors may have stopped partway, so shutdown can reach processors
            // whose init never ran.
            shutDownProcessors();

            cleanUpAfterImport();
            statistics.setEndTime(_clock.now());

            if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
                PersonImportService.IMPORT_LOG.info(statistics.getStatMessage());
            }

            PersonImportService.IMPORT_LOG.info("****** IMPORT FINISHED ({}) *********",this.getClass().getSimpleName());
        }

        return statistics;
    }

    /**
     * Submits all update events to the UpdateHandler and the EventBus and resets them.
     *
     * @param eventCollector the update event collector
     */
    protected void publishEvents(ImportUpdateEventCollector eventCollector) {
        _updateHandler.onChanges(eventCollector.getUpdateEvents());
        _eventBus.post(eventCollector.getServerEvents());
        eventCollector.clear();
    }

    /**
     * Processes a single batch of {@link ImportModel}s and persists the results.
     *
     * @param importModels the import models, must not be {@code null}
     * @param statistics Collector for statistical data
     * @param eventCollector Collector for events sent to UI clients
     * @return A subset of the processed model-objects, may not be {@code null}
     * @throws ImportException if an {@link ImportException} occurs.
     */
    @Nonnull
    protected abstract List<T> processBatch(List<? extends T> importModels, ImportStatistics statistics, ImportUpdateEventCollector eventCollector)
            throws ImportException;

    /**
     * Applies {@link ImportProcessor#init()} to all processors.
     */
    protected void initProcessors() {
        // Pre-processors are initialised before post-processors; an exception from one init skips
        // the rest.
        for (ImportProcessor processor: Iterables.concat(_preProcessorList, _postProcessorList)) {
            processor.init();
        }
    }

    /**
     * Applies {@link ImportProcessor#shutdown()} to all processors.
     */
    protected void shutDownProcessors() {
        // An exception from one shutdown skips the remaining processors and propagates out of the
        // finally block in doImport.
        for (ImportProcessor processor: Iterables.concat(_preProcessorList, _postProcessorList)) {
            processor.shutdown();
        }
    }

    /**
     * Applies all {@link #_postProcessorList postprocessors} to the result of an import batch.
     *
     * @param importResult An import result that should be postprocessed
     * @param eventCollector A collector for update events produced during the import processes
     */
    protected void postProcess(List<? extends T> importResult, ImportUpdateEventCollector eventCollector) {
        // Each post-processor is isolated: a RuntimeException from one is logged and the next
        // still runs on the same result.
        for (ImportPostProcessor<? super T> postProcessor: _postProcessorList) {
            try {
                postProcessor.process(importResult, eventCollector);
            } catch (RuntimeException ex) {
                PersonImportService.IMPORT_LOG.error("Failed to post process batch of import models.", ex);
            }
        }
    }

    /**
     * Unlike postProcess, the try wraps the whole loop, so the first pre-processor that throws
     * causes all later pre-processors to be skipped for this batch, and the batch is still
     * processed.
     */
    protected void preProcess(List<? extends T> importResult) {
        try {
            for (ImportPreProcessor<? super T> preProcessor: _preProcessorList) {
                preProcessor.process(importResult);
            }
        } catch (RuntimeException ex) {
            PersonImportService.IMPORT_LOG.error("Failed to pre-process batch of import models.", ex);
        }
    }

    /**
     * Sets a list of postprocessors.
     *
     * @param postProcessorList the list of POST-processors, must not be {@code null}.
     */
    public void setImportPostProcessorList(List<? extends ImportPostProcessor<? super T>> postProcessorList) {
        this._postProcessorList = postProcessorList;
    }
    
    /**
     * Sets a list of pre-processors;
     * 
     * @param preProcessor the list of PRE-processors, must not be {@code null}.
     */
    public void setImportPreProcessorList(List<? extends ImportPreProcessor<? super T>> preProcessor) {
      this._preProcessorList = preProcessor;
  }

    /**
     * This retrieves the data to import from external sources.
     *
     * @param statistics statistics collector, will be updated with progress information.
     * @return Any iterable over the import data.
     * @throws ImportException maybe thrown by the implementation
     */
    @Nonnull
    protected abstract Iterable<List<T>> getImportModels(ImportStatistics statistics)
            throws ImportException;

}
