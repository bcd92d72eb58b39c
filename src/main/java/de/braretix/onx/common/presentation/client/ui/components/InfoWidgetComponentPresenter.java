package de.braretix.onx.common.presentation.client.ui.components;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Receives save errors of the info widget editor.
 */
@ParametersAreNonnullByDefault
public interface InfoWidgetComponentPresenter {
  /**
   * s may be null; the widget falls back to an empty string.
   */
  void onSaveError(final String s);
}
