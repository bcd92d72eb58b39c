/*
 * Runs a Kafka consumer loop and hands each non-empty batch to a subclass inside a database
 * transaction, committing the Kafka offsets within that transaction. start subscribes and builds a
 * RepeatingThread around poll. pause, resume and commitAll only set flags, and the next poll
 * applies them to the current assignment. Poll failures and processing failures both go through
 * handleException, which unsubscribes, sleeps with a doubling backoff kept in separate counters,
 * and subscribes again. Callbacks queued by the subclass run only after both the database commit
 * and the Kafka commit succeed. Static helpers read optional values from parsed JSON.
 */
package de.braretix.onx.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.kafka.client.RepeatingThread;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.metrics.ConsumerMetrics;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.InterruptException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;

@ParametersAreNonnullByDefault
public abstract class AbstractKafkaConsumer<K, V> {

	/**
	 * Used both for the regular poll and for the extra poll that follows seekToEnd in poll.
	 */
	private static final Duration TIMEOUT = Duration.ofMillis(100);
	/**
	 * Offsets are committed at least this often even when no records arrive, and each commit
	 * resets _lastCommit.
	 */
	private static final org.joda.time.Duration IDLE_COMMIT_INTERVALL = org.joda.time.Duration.standardHours(1);
	/**
	 * Upper bound for sleepTime, where the one-second step doubles until it passes this bound.
	 */
	private static final long MAX_WAIT_ON_ERROR_MILLIS = TimeUnit.MINUTES.toMillis(5);
	private static final long WAIT_ON_ERROR_MILLIS_STEP = TimeUnit.SECONDS.toMillis(1);

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	private static final DateTimeFormatter ISO_DATETIME_PARSER = ISODateTimeFormat.dateTimeParser()
			.withOffsetParsed();

	private final Consumer<K, V> _consumer;
	/**
	 * The two failure counters are kept apart, so a successful poll does not reset the processing
	 * backoff or the reverse. Each is set to zero after its own success.
	 */
	private final AtomicInteger _pollErrorCount = new AtomicInteger(0);
	private final AtomicInteger _processErrorCount = new AtomicInteger(0);
	/**
	 * pause, resume and commitAll write these flags from any thread, and the polling thread reads
	 * them. _commitAll is consumed with getAndSet, so one request triggers one skip to the end.
	 */
	private final AtomicBoolean _paused = new AtomicBoolean(false);
	private final AtomicBoolean _commitAll = new AtomicBoolean(false);
	private final TransactionHelper _transactionHelper;
	private final ImmutableSet<String> _topics;

	/**
	 * Starts at construction time, so the first idle commit can happen one hour after the object
	 * is created.
	 */
	private volatile DateTime _lastCommit = DateTime.now();
	private RepeatingThread _thread;

	public AbstractKafkaConsumer(@Nullable final Consumer<K, V> consumer,
			final TransactionHelper transactionHelper,
			final String... topics) {
		this(consumer, transactionHelper, ImmutableSet.copyOf(topics));
	}

	public AbstractKafkaConsumer(@Nullable final Consumer<K, V> consumer,
			final TransactionHelper transactionHelper,
			final ImmutableSet<String> topics) {
		// A null consumer is allowed. start then logs a warning and neither subscribes nor creates
		// a thread.
		_consumer = consumer;
		_transactionHelper = transactionHelper;
		_topics = topics;
	}

	/**
	 * Registered as the exception handler of the RepeatingThread that runs poll. The default only
	 * logs, and subclasses may override it.
	 */
	protected void onException(final Throwable e) {
		getLog().error("error during polling:", e);
	}

	@PostConstruct
	public void start() {
		// A second call throws because the first call set _thread. A start skipped for a null
		// consumer leaves _thread null.
		if (_thread != null) {
			throw new IllegalStateException("thread is already started");
		}
		if (_consumer == null) {
			getLog().warn("not starting thread {} because consumer is not configured", getName());
			return;
		}
		subscribe();
		// poll is the task handed to RepeatingThread, with onException as its exception handler.
		// On finish the thread calls the consumer's wakeup, which makes a blocking Kafka poll
		// throw.
		_thread = new RepeatingThread(getName(), this::poll)
				.onException(this::onException)
				.onFinish(_consumer::wakeup);
	}

	/**
	 * Requests that on the next poll every assigned partition is moved to its end and committed.
	 */
	public void commitAll() {
		_commitAll.set(true);
	}

	public void pause() {
		_paused.set(true);
	}

	public void resume() {
		_paused.set(false);
	}

	@Nonnull
	private String getName() {
		return "KafkaConsumer-" + getClass().getSimpleName();
	}

	@PreDestroy
	public void destroy() {
		if (_thread != null) {
			getLog().info("shutting down thread {}", getName());
			_thread.cancel();
		}
	}

	@Nonnull
	public ConsumerMetrics getMetrics() {
		return new ConsumerMetrics(_consumer.metrics());
	}

	@VisibleForTesting
	public final void poll() {
		// The pause state is reapplied on every call to the current assignment, so partitions
		// assigned after a rebalance also follow the flag.
		final Set<TopicPartition> partitions = _consumer.assignment();
		if (_paused.get()) {
			_consumer.pause(partitions);
		} else {
			_consumer.resume(partitions);
		}
		// The Kafka client resolves seekToEnd lazily. The short poll fixes the end positions, so
		// commitSync commits them. Records returned by this poll are never processed.
		if (_commitAll.getAndSet(false)) {
			_consumer.seekToEnd(partitions);
			_consumer.poll(TIMEOUT);
			_consumer.commitSync();
		}
		// Example: the last commit was at 10:00 and it is now 11:01. The hour has passed, so
		// current positions are committed before polling.
		if (_lastCommit.plus(IDLE_COMMIT_INTERVALL).isBeforeNow()) {
			getLog().debug("Idle commit for {}", _topics);
			commit();
		}
		final ConsumerRecords<K, V> records = pollConsumer();
		processRecords(records);
	}

	private void processRecords(final ConsumerRecords<K, V> records) {
		if (records.isEmpty()) {
			return;
		}
		// Holds the callbacks the subclass registers through the context during process. A null
		// callback fails checkNotNull inside the transaction and so rolls it back.
		final Queue<Runnable> afterCommit = new LinkedList<>();
		// This is an array so the transaction lambda can set the flag. It records that the Kafka
		// offsets were committed inside the transaction.
		final boolean[] kafkaCommitted = { false };
		boolean databaseCommitted = false;
		try {
			try {
				_transactionHelper.doInTransactionWithoutResult(
						status -> {
							process(records, r -> afterCommit.add(Preconditions.checkNotNull(r)));
							// Offsets are committed before the transaction ends. If the database
							// commit then fails, the finally block commits the first offset of
							// each partition in the batch.
							commit();
							kafkaCommitted[0] = true;
						});
				databaseCommitted = true;
			} finally {
				// kafka offsets were committed but the database transaction failed
				if (!databaseCommitted && kafkaCommitted[0]) {
					revertCommit(records);
				}
			}
			// Reached only after the database commit succeeded, so the next processing failure
			// backs off from one second again.
			_processErrorCount.set(0);
		} catch (final RuntimeException e) {
			// Failures from process, from either commit, or from the transaction itself end here.
			// The queued callbacks of the batch are then dropped.
			handleException("Could not process events", e, _processErrorCount);
		}
		// Callbacks run on the polling thread after the transaction. A failing callback is logged,
		// and the remaining ones still run.
		if (databaseCommitted && kafkaCommitted[0]) {
			runQueue(afterCommit);
		}
	}

	private void subscribe() {
		_consumer.subscribe(_topics);
	}

	/**
	 * Commits the offset of the first record of each partition in the batch, which moves the
	 * committed position back to the start of the batch. Example: partition 0 held offsets 40 to
	 * 45, so 40 is committed and those records are read again. A failed revert is only logged.
	 */
	private void revertCommit(final ConsumerRecords<K, V> records) {
		final ImmutableMap.Builder<TopicPartition, OffsetAndMetadata> offsetsBuilder = ImmutableMap.builder();
		records.partitions().forEach(
				tp -> records.records(tp).stream()
						.findFirst()
						.ifPresent(r -> offsetsBuilder.put(tp, new OffsetAndMetadata(r.offset()))));
		final ImmutableMap<TopicPartition, OffsetAndMetadata> offsets = offsetsBuilder.build();
		try {
			_consumer.commitSync(offsets);
		} catch (final RuntimeException e) {
			getLog().error("unable to revert offsets" + offsets, e);
		}
	}

	@Nonnull
	private ConsumerRecords<K, V> pollConsumer() {
		try {
			final ConsumerRecords<K, V> records = _consumer.poll(TIMEOUT);
			_pollErrorCount.set(0);
			return records;
		} catch (final InterruptException interrupt) {
			getLog().warn("Received interrupt exception. This is expected when stopping the service.");
			return ConsumerRecords.empty();
		} catch (final RuntimeException e) {
			handleException("Could not poll kafka", e, _pollErrorCount);
			return ConsumerRecords.empty();
		}
	}

	/**
	 * Unsubscribing drops the assignment and subscribing joins again, so reading resumes from the
	 * committed offsets. If the sleep is interrupted, the interrupt flag is restored and the
	 * consumer resubscribes at once.
	 */
	private void handleException(final String msg, final Throwable throwable, final AtomicInteger errorCounter) {
		getLog().error(msg, throwable);
		_consumer.unsubscribe();
		try {
			Thread.sleep(sleepTime(errorCounter.incrementAndGet()));
		} catch (final InterruptedException e) {
			Thread.currentThread()
					.interrupt();
		}
		subscribe();
	}

	/**
	 * Doubles one second once for each earlier failure, capped at five minutes. A count of 1 gives
	 * 1000 ms, 3 gives 4000 ms and 9 gives 256000 ms. A count of 10 would reach 512000 ms, so
	 * 300000 ms is returned instead. Counts below 2 give 1000 ms.
	 */
	private static long sleepTime(final int errorCount) {
		long current = WAIT_ON_ERROR_MILLIS_STEP;
		for (int i = 1; i < errorCount; ++i) {
			current += current;
			if (current > MAX_WAIT_ON_ERROR_MILLIS) {
				return MAX_WAIT_ON_ERROR_MILLIS;
			}
		}
		return current;
	}

	private void runQueue(final Queue<Runnable> queue) {
		while (!queue.isEmpty()) {
			final Runnable callback = queue.remove();
			try {
				callback.run();
			} catch (final RuntimeException e) {
				getLog().error("Could not process after commit callback", e);
			}
		}
	}

	/**
	 * Commits the positions of all fetched records and resets the idle timer. Both the idle commit
	 * and processRecords use it.
	 */
	private void commit() {
		_lastCommit = DateTime.now();
		_consumer.commitSync();
	}

	@CheckForNull
	protected JsonNode parseJson(final String json) {
		try {
			return OBJECT_MAPPER.readTree(json);
		} catch (final IOException e) {
			getLog().error("Could not parse JSON: " + json, e);
			return null;
		}
	}

	@CheckForNull
	protected static JsonNode getNode(@Nullable final JsonNode json, @Nullable final String key) {
		if (json == null) {
			return null;
		}
		return key != null ? json.get(key) : json;
	}

	protected static boolean parseBoolean(@Nullable final JsonNode json, @Nullable final String key,
			final boolean defaultValue) {
		final JsonNode node = getNode(json, key);
		// Returns the default both when the field is missing and when Jackson cannot convert the
		// node to a boolean.
		return node != null ? node.asBoolean(defaultValue) : defaultValue;
	}

	@Nonnull
	protected static Optional<Boolean> parseBoolean(@Nullable final JsonNode json, @Nullable final String key) {
		final JsonNode node = getNode(json, key);
		if (node == null) {
			return Optional.absent();
		}
		return Optional.of(node.asBoolean());
	}

	protected static long parseLong(@Nullable final JsonNode json, @Nullable final String key,
			final long defaultValue) {
		final JsonNode node = getNode(json, key);
		return node != null ? node.asLong(defaultValue) : defaultValue;
	}

	protected static int parseInt(@Nullable final JsonNode json, @Nullable final String key,
			final int defaultValue) {
		final JsonNode node = getNode(json, key);
		return node != null ? node.asInt(defaultValue) : defaultValue;
	}

	@Nonnull
	protected static Optional<String> parseString(@Nullable final JsonNode json, @Nullable final String key) {
		final JsonNode node = getNode(json, key);
		// A present node becomes its text form, so a number field 5 gives "5".
		return node != null ? Optional.fromNullable(node.asText()) : Optional.absent();
	}

	@Nonnull
	protected static Optional<DriveChangePurpose> parseChangePurpose(@Nullable final JsonNode json,
			@Nullable final String key) {
		return parseString(json, key).transform(DriveChangePurpose::new);
	}

	@Nonnull
	protected static Optional<DateTime> parseDate(@Nullable final JsonNode json, @Nullable final String key) {
		// The parser keeps the offset written in the string instead of converting to the default
		// zone. Text that is not an ISO date makes parseDateTime throw.
		return parseString(json, key).transform(ISO_DATETIME_PARSER::parseDateTime);
	}

	@Nonnull
	protected static java.util.Optional<PersonId> parsePerson(final JsonNode parsedJson,
			final String key) {
		// Reads the text like parseString, converts the Guava Optional to a java.util.Optional,
		// then applies PersonId.parse.
		return parseString(parsedJson, key).toJavaUtil()
				.map(PersonId::parse);
	}

	@Nonnull
	protected abstract Logger getLog();

	/**
	 * Called inside the database transaction for each non-empty batch. The context receives
	 * callbacks to run after both commits. Throwing rolls the transaction back and triggers the
	 * backoff.
	 */
	protected abstract void process(ConsumerRecords<K, V> records, KafkaConsumerContext context);

}
