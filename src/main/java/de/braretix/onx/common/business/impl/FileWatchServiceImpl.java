/*
 * Polls registered groups of URLs on one background thread and posts each group's event on the
 * event bus when the group's snapshot changes. Registering takes a baseline snapshot at once, so
 * only later changes lead to a post. A snapshot lists one modification time per URL, with null
 * where a file is absent or a URL cannot be read, so a file appearing or vanishing counts as a
 * change too. Polling stops when the bean is destroyed.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.JCEventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Polls the watched files every {@code filewatch.intervalSeconds} seconds (default 30) and posts the
 * registered event when the modification time or the existence of a file has changed.
 */
@Service
public class FileWatchServiceImpl implements FileWatchService {

    private static final Logger LOG = LoggerFactory.getLogger(FileWatchServiceImpl.class);

    private final JCEventBus _eventBus;

    /**
     * Copy-on-write lets check iterate on the watch thread while registrations add from other
     * threads without a ConcurrentModificationException.
     */
    private final List<Watch> _watches = new CopyOnWriteArrayList<>();

    private final ScheduledExecutorService _executor;

    /**
     * Watched files with the event and the state seen last.
     */
    private static final class Watch {
        private final ImmutableList<URL> _files;
        private final FileChangeEvent _event;
        /**
         * Last snapshot seen; check replaces it as soon as a difference is posted, so each change
         * posts the event once.
         */
        private List<Long> _state;

        Watch(@Nonnull final ImmutableList<URL> files, @Nonnull final FileChangeEvent event) {
            _files = files;
            _event = event;
        }
    }

    @Autowired
    public FileWatchServiceImpl(@Nonnull final JCEventBus eventBus,
            @Value("${filewatch.intervalSeconds:30}") final long intervalSeconds) {
        _eventBus = eventBus;
        // A daemon thread does not keep the JVM alive at shutdown.
        _executor = Executors.newSingleThreadScheduledExecutor(r -> {
            final Thread thread = new Thread(r, "file-watch");
            thread.setDaemon(true);
            return thread;
        });
        // The first check runs one interval after construction, for example 30 seconds with the
        // default. Each later check starts one interval after the previous one has finished, so
        // slow URL reads never overlap.
        _executor.scheduleWithFixedDelay(this::check, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
    }

    @Override
    public void registerWatchesFiles(@Nonnull final List<URL> files, @Nonnull final FileChangeEvent event) {
        final Watch watch = new Watch(ImmutableList.copyOf(files), event);
        // The baseline is set before the watch becomes visible to check, so an unchanged file
        // never posts an event on the first poll.
        watch._state = state(watch._files);
        _watches.add(watch);
    }

    private void check() {
        for (final Watch watch : _watches) {
            try {
                final List<Long> state = state(watch._files);
                // List equality compares element by element and allows nulls, so [100, null]
                // against [100, 250] means the second file was created and the event is posted.
                if (!Objects.equals(state, watch._state)) {
                    watch._state = state;
                    LOG.info("Watched files {} changed, posting {}", watch._files, watch._event);
                    _eventBus.post(watch._event);
                }
            } catch (final RuntimeException e) {
                LOG.error("Checking the watched files " + watch._files + " failed", e);
            }
        }
    }

    /**
     * @return per file its modification time, null if it does not exist
     */
    @Nonnull
    private static List<Long> state(@Nonnull final List<URL> files) {
        final List<Long> result = new java.util.ArrayList<>(files.size());
        for (final URL url : files) {
            result.add(lastModified(url));
        }
        return result;
    }

    @CheckForNull
    private static Long lastModified(@Nonnull final URL url) {
        if ("file".equals(url.getProtocol())) {
            try {
                final File file = new File(url.toURI());
                // File.lastModified gives 0 when it cannot read the time, so exists() is what
                // separates a missing file (null) from one that is present.
                return file.exists() ? Long.valueOf(file.lastModified()) : null;
            } catch (final URISyntaxException | IllegalArgumentException e) {
                return null;
            }
        }
        try {
            final URLConnection connection = url.openConnection();
            // Opening the stream makes the connection actually connect, so a failure ends up as
            // null in the catch below. A URL without a Last-Modified header gives 0, which stays
            // equal from poll to poll.
            try (InputStream in = connection.getInputStream()) {
                return Long.valueOf(connection.getLastModified());
            }
        } catch (final IOException e) {
            return null;
        }
    }

    @PreDestroy
    public void stop() {
        // Interrupts a check that is still running and cancels the schedule.
        _executor.shutdownNow();
    }
}
