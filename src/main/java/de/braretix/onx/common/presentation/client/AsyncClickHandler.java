package de.braretix.onx.common.presentation.client;

import com.google.gwt.event.dom.client.ClickEvent;

import de.braretix.onx.common.presentation.client.model.Promise;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A click handler for buttons that do some long running stuff after being clicked and may change
 * the state of the button.
 *
 * @param <R>
 *     the async result type
 * @param <E>
 *     the exception type
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
public interface AsyncClickHandler<R, E> {

  /**
   * Must return a non-null Promise, even when the click starts no work, since callers tie the
   * button state to it.
   */
  @Nonnull
  Promise<R, E> onClick(ClickEvent event);
}
