/*
 * Composite widget from a UiBinder template showing a colour swatch and a name label. Clicking
 * either opens a colour picker dialog seeded with the current colour; a selection updates the
 * swatch and fires a colour select event to registered handlers. Subclasses can hook user picks by
 * overriding `setColorByUser`.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.presentation.client.event.ColorSelectEvent;
import com.ellebex.toro.common.presentation.client.event.ColorSelectHandler;
import com.ellebex.toro.common.presentation.client.event.HasColorSelectHandlers;
import com.ellebex.toro.common.presentation.ui.ColorPickerDialog;
import com.ellebex.toro.common.shared.model.Color;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ColorChooser extends Composite implements HasColorSelectHandlers {
    private static final ColorChooserUIBinder UI_BINDER = GWT.create(ColorChooserUIBinder.class);

    @UiField
    FocusPanel _colorPickerPanel;
    @UiField
    HTMLPanel _colorPicker;
    @UiField
    InlineLabel _name;

    /**
     * Null until `setColor` runs, in which case the picker dialog is opened with no colour.
     */
    private Color _currentColor = null;

    @UiTemplate("templates/EntityDesignChooser.ui.xml")
    interface ColorChooserUIBinder extends UiBinder<UIHtmlPanel, ColorChooser> {
    }

    public ColorChooser() {
        initWidget((Widget) UI_BINDER.createAndBindUi(this));

        // One handler serves both the swatch panel and the name label, so clicking either opens
        // the dialog.
        addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // A new dialog is built on every click, seeded with the colour current at that
                // moment.
                final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(_currentColor);
                colorPickerDialog.addColorSelectHandler(new ColorSelectHandler() {
                    @Override
                    public void onColorSelection(final ColorSelectEvent colorSelectEvent) {
                        setColorByUser(colorSelectEvent.getColor());
                    }
                });
                colorPickerDialog.show();
            }
        });
    }

    private void addClickHandler(@Nonnull final ClickHandler handler) {
        _colorPickerPanel.addClickHandler(handler);
        _name.addClickHandler(handler);
    }

    public void setName(@Nonnull final String name) {
        _name.setText(name);
    }

    /**
     * Path for colours chosen in the dialog: updates the swatch first, then fires the event so
     * handlers see the new colour via `getColor`.
     */
    protected void setColorByUser(@Nonnull final Color pickedColor) {
        setColor(pickedColor);
        ColorSelectEvent.fire(this, pickedColor);
    }

    /**
     * Changes the colour without firing any event; paints the swatch background with the colour's
     * style string.
     */
    public void setColor(@Nonnull final Color color) {
        _currentColor = color;
        _colorPicker.getElement().getStyle().setBackgroundColor(_currentColor.getStyleString());
    }

    @CheckForNull
    protected Color getColor() {
        return _currentColor;
    }

    @Override
    public HandlerRegistration addColorSelectHandler(@Nullable final ColorSelectHandler handler) {
        return addHandler(handler, ColorSelectEvent.getType());
    }

    /**
     * The tooltip is set on the swatch panel only, not on the whole composite.
     */
    @Override
    public void setTitle(final String title) {
        _colorPickerPanel.setTitle(title);
    }

}
