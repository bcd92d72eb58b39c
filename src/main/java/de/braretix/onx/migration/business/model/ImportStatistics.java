/*
 * Accumulates counters and error records for an import run and renders them as a log summary or as
 * an ImportResult. Callers raise two independent groups of counters through the inc methods. One
 * group counts entries: processed, inserted, updated, skipped and failed. The other counts
 * imports: successful, skipped and failed. The counters are atomic and the error builder is locked
 * on itself, so several threads can report into one instance. The end time stays null until
 * setEndTime or getStatMessageAtEndTime stores it, and merge combines two instances into a new one
 * that covers both runs.
 */
package de.braretix.onx.migration.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ImportStatistics {
	public enum ImportErrorType {
		MISSING_EXTERNAL_ID,
		MISSING_EMAIL,
		MISSING_FIRSTNAME,
		MISSING_LASTNAME,
		INVALID_INTERNAL_ID,
		EXCEPTION,
		DELETED_IN_JUST,
		INVALID_TENANT_ID;
	}
	
	/**
	 * Stored in place of a null identifier, because the immutable multimap built from _errors does
	 * not accept null values.
	 */
	private static final String UNIDENTIFIED = "unidentified";
	private final DateTime _startTime;
	/**
	 * Atomic so concurrent inc calls do not lose updates; each getter reads one counter on its
	 * own, so values read one after another may come from different moments.
	 */
	private final AtomicInteger _processedCount = new AtomicInteger();
	private final AtomicInteger _insertCount = new AtomicInteger();
	private final AtomicInteger _updateCount = new AtomicInteger();
	private final AtomicInteger _failedCount = new AtomicInteger();
	private final AtomicInteger _skippedCount = new AtomicInteger();
	/**
	 * Import-level counters that only the *Imports methods change, independent of the entry
	 * counters above; for example, incFailedImports leaves _failedCount untouched.
	 */
	private final AtomicInteger _successfulImports = new AtomicInteger();
	private final AtomicInteger _failedImports = new AtomicInteger();
	private final AtomicInteger _skippedImports = new AtomicInteger();
	/**
	 * Keeps error entries in insertion order, including duplicates; every access synchronizes on
	 * the builder itself.
	 */
	private final ImmutableListMultimap.Builder<ImportStatistics.ImportErrorType, String> _errors = ImmutableListMultimap.builder();
	/**
	 * Null until setEndTime or getStatMessageAtEndTime stores a value; getStatMessage and
	 * toImportResult both handle the null case.
	 */
	private DateTime _endTime;

	public ImportStatistics(final DateTime startTime) {
		_startTime = startTime;
	}
	
	public ImportStatistics(final DateTime startTime, final DateTime endTime) {
		_startTime = startTime;
		_endTime = endTime;
	}

	/**
	 * Used only by merge: it seeds each counter with a precomputed sum and copies the merged
	 * errors into a fresh builder, so later inc calls can add to them.
	 */
	private ImportStatistics(final DateTime startTime, @Nullable final DateTime endTime, final int processed, final int inserted, final int updated, final int failed,
			final int skipped, final ImmutableListMultimap<ImportStatistics.ImportErrorType, String> errors, final int successfulImports, final int failedImports, final int skippedImports) {
		_startTime = startTime;
		_endTime = endTime;
		_processedCount.set(processed);
		_insertCount.set(inserted);
		_updateCount.set(updated);
		_failedCount.set(failed);
		_skippedCount.set(skipped);
		_errors.putAll(errors);
		_successfulImports.set(successfulImports);
		_failedImports.set(failedImports);
		_skippedImports.set(skippedImports);
	}

	public void incProcessed(final int delta) {
		_processedCount.addAndGet(delta);
	}

	public void incInserted() {
		_insertCount.incrementAndGet();
	}

	public void incInserted(final int delta) {
		_insertCount.addAndGet(delta);
	}

	public void incUpdated() {
		_updateCount.incrementAndGet();
	}

	public void incUpdated(final int delta) {
		_updateCount.addAndGet(delta);
	}

	/**
	 * Counts one failed entry and records its identifier under the type; for example,
	 * incFailed(MISSING_EMAIL, null) raises the failed count by one and adds "unidentified" under
	 * MISSING_EMAIL.
	 */
	public void incFailed(final ImportErrorType type, @Nullable final String identifier) {
		incFailed();
		synchronized (_errors) {
			_errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
		}
	}

	public void incFailed() {
		_failedCount.incrementAndGet();
	}

	public void incSkipped() {
		_skippedCount.incrementAndGet();
	}

	public void incSkipped(final int delta) {
		_skippedCount.addAndGet(delta);
	}

	/**
	 * Raises the skipped count, but the identifier goes into the same error multimap as failures,
	 * so getErrors tells the two apart only by type.
	 */
	public void incSkipped(final ImportErrorType type, @Nullable final String identifier) {
		incSkipped();
		synchronized (_errors) {
			_errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
		}
	}

	public void incSuccessfulImports() {
		_successfulImports.incrementAndGet();
	}

	public void incSuccessfulImports(final int successful) {
		_successfulImports.addAndGet(successful);
	}

	public void incFailedImports() {
		_failedImports.incrementAndGet();
	}

	public void incFailedImports(final int delta) {
		_failedImports.addAndGet(delta);
	}

	public void incSkippedImports() {
		_skippedImports.incrementAndGet();
	}

	@Nonnull
	public DateTime getStartTime() {
		return _startTime;
	}

	public int getProcessedCount() {
		return _processedCount.get();
	}

	public int getInsertCount() {
		return _insertCount.get();
	}

	public int getUpdateCount() {
		return _updateCount.get();
	}

	public int getFailedCount() {
		return _failedCount.get();
	}

	public int getSkippedCount() {
		return _skippedCount.get();
	}

	/**
	 * Each call builds a new immutable copy under the lock, so later inc calls do not change a
	 * result that was already returned.
	 */
	@Nonnull
	public ImmutableListMultimap<ImportErrorType, String> getErrors() {
		synchronized (_errors) {
			return _errors.build();
		}
	}

	public int getSuccessfulImports() {
		return _successfulImports.get();
	}

	public int getFailedImports() {
		return _failedImports.get();
	}

	public int getSkippedImports() {
		return _skippedImports.get();
	}

	public void setEndTime(@Nullable final DateTime endTime) {
		_endTime = endTime;
	}

	@CheckForNull
	public DateTime getEndTime() {
		return _endTime;
	}

	/**
	 * Stores the end time on this instance before formatting, so later getEndTime, toImportResult
	 * and merge calls see it too.
	 */
	@Nonnull
	public String getStatMessageAtEndTime(final DateTime endTime) {
		_endTime = endTime;
		return getStatMessage();
	}

	@Nonnull
	public String getStatMessage() {
		final StringBuffer message = new StringBuffer();

		message.append("* Finished import");
		// Without an end time, the first line is only "* Finished import"; with a start at 1000 ms
		// and an end at 3500 ms, it adds the end time and "within 2500 milliseconds".
		if (_endTime != null) {
			message.append(" at " + _endTime.toString() + " (within " + (_endTime.getMillis() - getStartTime().getMillis()) + " milliseconds).");
		}

		message.append(System.lineSeparator())
		.append(getSuccessfulImports()).append(" successful and ").append(getSkippedImports()).append(" skipped and ").append(getFailedImports()).append(" failed imports.")
		.append(System.lineSeparator())
		.append("===> Summary: ").append(getProcessedCount()).append(" entries processed ( ").append(getInsertCount()).append(" inserted | ")
		.append(getUpdateCount()).append(" updated | ").append(getSkippedCount()).append(" skipped | ").append(getFailedCount()).append(" failed )");

		return message.toString();
	}

	@Nonnull
	public ImportResult toImportResult() {
		// Carries the five entry counters, the start time, the end time (or null) and the
		// successful and failed import counts.
		return new ImportResult(
				getProcessedCount(),
				getInsertCount(),
				getUpdateCount(),
				getFailedCount(),
				getSkippedCount(),
				new DateWithoutTimezone(getStartTime().toDate() ),
				_endTime == null ? null : new DateWithoutTimezone(_endTime.toDate()),
						getSuccessfulImports(),
						getFailedImports()
				);
	}

	@Nonnull
	private DateTime mergeEndTime(final DateTime otherEndTime) {
		// Returns the later of the two end times, or the other one when this instance has no end
		// time; when the times are equal, the other one is returned.
		return _endTime == null ? otherEndTime : (_endTime.isAfter(otherEndTime) ? _endTime : otherEndTime);
	}

	@Nonnull
	public ImportStatistics merge(@Nullable final ImportStatistics otherStatistics) {
		// Catch null parameter
		if (otherStatistics == null) {
			return this;
		}

		// The merged start is the earlier of the two and takes the other start on a tie; the
		// merged end is null only when both ends are null.
		final DateTime otherStartTime = otherStatistics.getStartTime();
		final DateTime otherEndTime = otherStatistics.getEndTime();

		// Merge start and end times
		final DateTime mergedStartTime = _startTime.isBefore(otherStartTime) ? _startTime : otherStartTime;
		final DateTime mergedEndTime = otherEndTime == null ? _endTime : mergeEndTime(otherEndTime);

		// Sum up the integer counters
		final int processed = getProcessedCount() + otherStatistics.getProcessedCount();
		// Each counter is the plain sum of both sides as read now; for example, 3 inserted here
		// and 4 inserted there give 7.
		final int inserted = getInsertCount() + otherStatistics.getInsertCount();
		final int updated = getUpdateCount() + otherStatistics.getUpdateCount();
		final int skipped = getSkippedCount() + otherStatistics.getSkippedCount();
		final int failed = getFailedCount() + otherStatistics.getFailedCount();
		final int successfulImports = getSuccessfulImports() + otherStatistics.getSuccessfulImports();
		final int failedImports = getFailedImports() + otherStatistics.getFailedImports();
		final int skippedImports = getSkippedImports() + otherStatistics.getSkippedImports();

		// Merge error maps
		final ImmutableListMultimap<ImportErrorType, String> errors = ImmutableListMultimap.<ImportErrorType, String>builder()
				.putAll(getErrors()).putAll(otherStatistics.getErrors()).build();

		// For each type, the merged errors list this instance's entries before the other
		// instance's, because the two getErrors snapshots are added in that order.
		return new ImportStatistics(mergedStartTime, mergedEndTime, processed, inserted, updated, failed, skipped, errors, successfulImports, failedImports, skippedImports);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ImportStatistics.class)
				.add("insertCount", _insertCount.get())
				.add("updateCount", _updateCount.get())
				.add("skippedCount", _skippedCount.get())
				.add("failedCount", _failedCount.get())
				.add("processedCount", _processedCount.get())
				.add("successfulImports", _successfulImports.get())
				.add("skippedImports", _skippedImports.get())
				.add("failedImports", _failedImports.get())
				.add("errors", getErrors())
				.toString();
	}
}
