package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Base class for components with a value. Encapsulates the logic to manage the value change handlers and store the value.
 * Derived components should provide a layout, whatever to show the value and notification on value change.
 */
public class CompositePanelWithValue<T> extends Composite implements HasValue<T> {

    protected final Panel _container;

    protected T _value;

    public CompositePanelWithValue() {
        this(new FlowPanel());
    }

    /**
     * The container becomes the widget itself, so it must not already be attached to another
     * parent.
     */
    public CompositePanelWithValue(final Panel container) {
        _container = container;
        initWidget(_container);
    }

    protected void add(final Widget item) {
        _container.add(item);
    }

    protected void clear() {
        _container.clear();
    }

    @Override
    public T getValue() {
        return _value;
    }

    @Override
    public void setValue(final T value) {
        setValue(value, false);
    }

    @Override
    public void setValue(final T value, final boolean fireEvents) {
        // The current value is read before it is overwritten, so the change event can report the
        // old value.
        setValue(getValue(), value, fireEvents);
    }

    /**
     * When fireEvents is set, an event fires only if the old and new values differ; setting the
     * same value again notifies no handler.
     */
    protected void setValue(final T oldValue, final T newValue, final boolean fireEvents) {
        _value = newValue;
        if (fireEvents) {
            ValueChangeEvent.fireIfNotEqual(this, oldValue, newValue);
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<T> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

}
