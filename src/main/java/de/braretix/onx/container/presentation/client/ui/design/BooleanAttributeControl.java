/*
 * Check-box control that stores a theme attribute as the text "true" or "false" and reports each
 * click to its presenter.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;

public class BooleanAttributeControl implements ThemeAttributeControl {

    private Presenter _presenter;
    private final CheckBox _checkbox;

    public BooleanAttributeControl() {
        _checkbox = new CheckBox();
        _checkbox.addStyleName("theme-control");
    }

    @Override
    public void setName(final String name) {
        _checkbox.setText(name);
    }

    @Override
    public void setValue(final String value) {
        // `Boolean.valueOf` reads only a case-insensitive "true" as checked; null or any other
        // text unchecks the box.
        _checkbox.setValue(Boolean.valueOf(value));
    }

    /**
     * Each call adds another click handler; all of them report to the latest presenter.
     */
    @Override
    public void setPresenter(final Presenter presenter) {
        _presenter = presenter;
        _checkbox.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.handleAttributeChanged(getValue());
            }
        });
    }

    @Override
    public Widget asWidget() {
        return _checkbox;
    }

    @Override
    public String getValue() {
        return _checkbox.getValue().toString();
    }

}
