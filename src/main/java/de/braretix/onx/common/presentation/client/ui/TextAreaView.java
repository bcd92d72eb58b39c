/*
 * Callback contract a text-area view uses to report updates, focus and blur to its presenter; NOP
 * is a shared presenter that ignores all three.
 */
package de.braretix.onx.common.presentation.client.ui;

public interface TextAreaView {
  public interface Presenter {
    Presenter NOP = new Presenter() {

      @Override
      public void onUpdate() {
        // NOP
      }

      @Override
      public void onFocus() {
        // NOP
      }

      @Override
      public void onBlur() {
        // NOP
      }
    };

    public void onUpdate();

    public void onFocus();

    public void onBlur();

  }

}
