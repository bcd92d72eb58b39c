/*
 * Contract for containers that add rows of widgets, with or without a field label, each returning
 * a handle to that row's visibility.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HasRows {

  @Nonnull
  HasVisibility addLabeledRow(String fieldname, IsWidget... widgets);

  @Nonnull
  HasVisibility addRow(Iterable<? extends IsWidget> widgets);

}
