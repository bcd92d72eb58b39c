package de.braretix.onx.common.business;

import de.braretix.onx.common.business.events.ServerEvent;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Watches files and posts an event on the event bus when one of them changes.
 */
public interface FileWatchService {

    /**
     * The events posted when watched files change.
     */
    enum FileChangeEvent implements ServerEvent {
        /** The licence file changed (or appeared or disappeared). */
        LICENSE_FILE_CHANGED
    }

    /**
     * Watches the files; when one of them is changed, created or deleted, the event is posted.
     *
     * @param files the files ({@code file:} or {@code classpath:} URLs)
     * @param event the event to post
     */
    void registerWatchesFiles(@Nonnull List<URL> files, @Nonnull FileChangeEvent event);
}
