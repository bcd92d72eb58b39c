package de.braretix.onx.wikieditor.presentation.client.ui;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface WikiEditorComponentPresenter
{


  /**
   * Called on save errors.
   *
   * @param cause
   *          The cause.
   */
  void onSaveError(final Throwable cause);


  /**
   * Called, if the page is locked and new data for the whole page has to be
   * loaded.
   */
  void pageLocked();


  /**
   * Shows some page error warning to the current user.
   */
  void flashLockedMessage();
}
