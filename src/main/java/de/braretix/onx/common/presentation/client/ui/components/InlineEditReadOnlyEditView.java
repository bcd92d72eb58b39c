/*
 * Shows a single text in an inline label styled "inline-edit-read-only" and meets both the
 * single-value and the multiple-options inline edit view contracts without ever offering an
 * editor.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

public class InlineEditReadOnlyEditView implements SingleValueInlineEditView<String>, MultipleOptionsInlineEditView {


    private final InlineLabel _label;

    public InlineEditReadOnlyEditView() {
        _label = new InlineLabel();
        _label.addStyleName("inline-edit-read-only");
    }

    @Override
    public Widget asWidget() {
        return _label;
    }

    @Override
    public String getValue() {
        return _label.getText();
    }

    @Override
    public void setValue(final String value) {
        // setValue and setLabel write the same label text, so whichever is called last decides
        // what is shown and what getValue returns.
        _label.setText(value);
    }

    @Override
    public void setLabel(final String label) {
        _label.setText(label);
    }

    /**
     * Switching between label and editor, dirty marking and every option method leave the label
     * untouched.
     */
    @Override
    public void showLabel() {

    }

    @Override
    public void showEditor() {

    }

    @Override
    public void marksAsDirty(final boolean dirty) {

    }

    @Override
    public void addOption(final String label, final String value, final boolean selected, final boolean enabled, final String infoText, final SelectionChangeHandler changeHandler) {

    }

    @Override
    public void setEditorLabel(final String editorLabel) {

    }

    @Override
    public void clearOptions() {

    }
}
