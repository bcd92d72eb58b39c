/*
 * Runs the Solr index optimization once a day on its own daemon thread. start creates the executor
 * and schedules optimize at a fixed one-day rate. The first run is delayed until the next 03:00
 * local time, and stop shuts the executor down. The executor field is shared by the two lifecycle
 * callbacks, so stop has to cope with start never having run.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.searchnew.business.SearchService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optimizes the Solr index once a day at 3 o'clock (server time); runs on the primary node only (see
 * {@link SolrIndexOptimizeSchedulerConfig}).
 */
public class SolrIndexOptimizeScheduler {

  private static final Logger LOG = LoggerFactory.getLogger(SolrIndexOptimizeScheduler.class);

  /**
   * Read as local wall-clock time, because millisUntilNextOptimize compares it with
   * LocalDateTime.now in the JVM default zone.
   */
  private static final LocalTime OPTIMIZE_TIME = LocalTime.of(3, 0);

  private final SearchService _searchService;

  private ScheduledExecutorService _executor;

  public SolrIndexOptimizeScheduler(@Nonnull final SearchService searchService) {
    _searchService = searchService;
  }

  @PostConstruct
  public void start() {
    _executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
      final Thread thread = new Thread(runnable, "SolrIndexOptimizeScheduler");
      // A daemon thread does not hold the JVM open at shutdown, even if stop is never called.
      thread.setDaemon(true);
      return thread;
    });
    // The period is a fixed 24 hours and is never recomputed. After a daylight-saving change the
    // runs drift an hour away from 03:00 local time.
    _executor.scheduleAtFixedRate(this::optimize, millisUntilNextOptimize(), TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
  }

  @PreDestroy
  public void stop() {
    // Null when start never ran, for example if construction succeeded but the post-construct
    // callback did not.
    if (_executor != null) {
      _executor.shutdownNow();
    }
  }

  /**
   * Optimizes the index; failures are logged, so the next run still takes place.
   */
  public void optimize() {
    // Only RuntimeException is caught. An Error escaping here would still end the repeating
    // schedule.
    try {
      _searchService.optimizeIndex();
    } catch (final RuntimeException e) {
      LOG.error("optimizing the solr index failed", e);
    }
  }

  private static long millisUntilNextOptimize() {
    final LocalDateTime now = LocalDateTime.now();
    LocalDateTime next = now.toLocalDate().atTime(OPTIMIZE_TIME);
    // Example: at 02:30 the next run is 03:00 the same day, 30 minutes away. At 03:00 exactly or
    // at 14:00 the same-day time is not after now, so the next run is 03:00 tomorrow, 13 hours
    // away from 14:00.
    if (!next.isAfter(now)) {
      next = next.plusDays(1);
    }
    return Duration.between(now, next).toMillis();
  }
}
