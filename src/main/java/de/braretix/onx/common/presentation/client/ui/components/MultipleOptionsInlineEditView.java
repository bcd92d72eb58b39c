/*
 * Inline edit view for choosing among options: the caller resets options with clearOptions, adds
 * each with addOption and its own change handler, and sets the shown label and the editor label.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Editor view for multiple options.
 */
@ParametersAreNonnullByDefault
public interface MultipleOptionsInlineEditView extends InlineEditView {
    void setLabel(String label);

    void setEditorLabel(String editorLabel);

    /**
     * infoText may be null; each option gets its own handler, which is told the option's new
     * selected state.
     */
    void addOption(final String label, final String value, final boolean selected, final boolean enabled, @Nullable final String infoText,
            SelectionChangeHandler changeHandler);

    void clearOptions();

    /**
     * Notified when the selection of an option changes.
     */
    @ParametersAreNonnullByDefault
    interface SelectionChangeHandler {
        void handleSelectionChange(final boolean selected);
    }

}
