/*
 * Passes servlet session creation and destruction events on to listeners registered through a
 * static method. The listeners live in one static synchronized list that every instance shares, so
 * a listener registered at any time receives the events of all sessions. Each event reaches the
 * listeners in the order they were added.
 */
package com.ellebex.toro.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StaticSessionListener implements HttpSessionListener {

  private static final Logger LOG = LoggerFactory.getLogger(StaticSessionListener.class);

  private static final List<HttpSessionListener> LISTENERS =
    Collections.synchronizedList(new ArrayList<>());

  @Override
  public void sessionCreated(final HttpSessionEvent event) {
    for (final HttpSessionListener l : LISTENERS) {
      l.sessionCreated(event);
    }
  }

  @Override
  public void sessionDestroyed(final HttpSessionEvent event) {
    LOG.debug("Session zerstört" + event.toString());
    for (final HttpSessionListener l : LISTENERS) {
      l.sessionDestroyed(event);
    }
  }

  public static void addSessionListener(final HttpSessionListener sessionListener) {
    // Duplicates are not filtered, so a listener added twice receives each event twice.
    LISTENERS.add(sessionListener);
  }
}
