/*
 * A details container that adds in-place editables as rows and also records each one, so callers
 * can later walk all of them through a read-only view.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.common.presentation.client.ui.InPlaceEditLabel;
import de.braretix.onx.common.presentation.client.ui.InPlaceEditable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EditableContentDetailsTypeSpecificWidget extends ContentDetailsTypeSpecificWidget {
    private final List<InPlaceEditable> _inPlaceEditables = new ArrayList<InPlaceEditable>();

    /**
     * The view is backed by the live list, so editables added later appear in it too; any attempt
     * to modify it throws UnsupportedOperationException.
     */
    @Nonnull
    public List<InPlaceEditable> getEditables() {
        return Collections.unmodifiableList(_inPlaceEditables);
    }

    /**
     * Shorthand for an editable label with no change handler.
     */
    @Nonnull
    public InPlaceEditLabel addInPlaceEditLabel(@Nullable String text, @Nullable String placeholder) {
        return addInPlaceEditLabel(text, placeholder, true, null);
    }

    @Nonnull
    public InPlaceEditLabel addInPlaceEditLabel(@Nullable String text, @Nullable String placeholder, boolean editable,
            @Nullable ValueChangeHandler<String> onValueChangeHandler) {
        final InPlaceEditLabel label = new InPlaceEditLabel(text, placeholder);
        label.setEditable(editable);
        if (onValueChangeHandler != null) {
            label.addValueChangeHandler(onValueChangeHandler);
        }
        addInPlaceEditable(label);
        return label;
    }

    /**
     * Adds the row and records the editable in the same call, which keeps row order and list order
     * identical.
     */
    public void addInPlaceEditable(@Nonnull InPlaceEditable editable) {
        addRow(editable);
        _inPlaceEditables.add(editable);
    }

}
