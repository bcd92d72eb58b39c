/*
 * Anything that can be named as an action, such as an entry of ResourceAction.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.Nonnull;

public interface Action {
  @Nonnull
  String getName();
}
