/*
 * Draws a horizontal progress bar as an outer panel that holds an inner fill panel. The fill's
 * width is the value divided by the maximum, kept between 0% and 100%. Each setter stores its
 * field and then calls update, so the bar matches the latest pair in whatever order they are set.
 */
package de.braretix.gwt.user.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

public class ProgressBar extends Composite {

    private static final String PROGRESS_BAR_INNER = "progressBarInner";

    private static final String PROGRESS_BAR_OUTER = "progressBarOuter";

    private final FlowPanel _outer = new FlowPanel();
    private final FlowPanel _inner = new FlowPanel();

    private float _maxValue = 0.0f;
    private float _value = 0.0f;

    public ProgressBar() {
        initWidget(_outer);
        _outer.setStyleName(PROGRESS_BAR_OUTER);
        _outer.add(_inner);
        _inner.setStyleName(PROGRESS_BAR_INNER);
        update();
    }

    /**
     * A maximum of zero or below shows an empty bar instead of dividing by zero. For example,
     * value 30 over maximum 120 gives 0.25 and width "25.0%", while value 150 gives 1.25, which is
     * clamped to "100.0%".
     */
    private void update() {
        final float p;
        if (_maxValue <= 0) {
            p = 0.0f;
        }
        else {
            p = _value / _maxValue;
        }
        final float v = Math.max(0.0f, Math.min(1.0f, p));
        _inner.setWidth(v * 100.0f + "%");
    }

    public float getMaxValue() {
        return _maxValue;
    }

    public void setMaxValue(final float maxValue) {
        _maxValue = maxValue;
        update();
    }

    public float getValue() {
        return _value;
    }

    public void setValue(final float value) {
        _value = value;
        update();
    }

    @Override
    public void setHeight(final String height) {
        super.setHeight(height);
        // The height goes to both panels so the fill is as tall as the track. Width goes only to
        // the outer panel, because update owns the inner panel's percentage width.
        _outer.setHeight(height);
        _inner.setHeight(height);
    }

    @Override
    public void setWidth(final String width) {
        super.setWidth(width);
        _outer.setWidth(width);
    }

}
