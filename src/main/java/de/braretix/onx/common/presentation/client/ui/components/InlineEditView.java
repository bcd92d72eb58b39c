/*
 * Contract between an inline editor widget, which switches between label and editor and marks
 * unsaved changes, and the presenter that reacts to edit, save, cancel and blur.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface InlineEditView extends IsWidget {
    void showLabel();

    void showEditor();

    void marksAsDirty(boolean dirty);

    interface Presenter {
        void cancel();

        void edit();

        void save();

        void blur();
    }
}
