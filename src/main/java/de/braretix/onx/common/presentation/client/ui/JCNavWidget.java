/*
 * Extends a gwt-bootstrap NavWidget so the entry remembers its text and can show a count badge.
 * The badge label is created and appended on the first setCount, and it is visible only when the
 * count is above the lower bound. A "+" suffix marks the count as a minimum.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavWidget;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class JCNavWidget extends NavWidget implements HasCount {

    private String _text = null;
    /**
     * Stays -1 until setCount is called.
     */
    private long _count = -1;
    private long _lowerBound = 0;

    private boolean _moreThanCount = false;

    private InlineLabel _countLabel;

    public JCNavWidget() {
        setIconSize(IconSize.LARGE);
        setCustomIconStyle("icon-fixed-width");
    }

    public void insertBefore(@Nonnull final Widget widget) {
        // Inserts the widget as the first child of this element, both in the panel's children and
        // in the DOM.
        insert(widget, getElement(), 0, true);
    }

    public void setEmptyRef() {
        getAnchor().setEmptyHref();
    }

    @Override
    public final void setText(final String text) {
        _text = text;
        super.setText(text);
    }

    /**
     * sets the same text with {@link #setText(String)} and
     * with {@link Widget#setTitle(String)}.
     * 
     * @param text
     */
    public void setTextAndTitle(@Nullable final String text) {
        setText(text);
        setTitle(text);
    }

    @Nonnull
    protected String getCountText() {
        // For example, count 42 with the flag set gives "42+".
        return _count + (_moreThanCount ? "+" : "");
    }

    public String getText() {
        return _text;
    }

    @Override
    public final void setCount(final long count) {
        _count = count;
        if (_countLabel == null) {
            _countLabel = new InlineLabel();
            _countLabel.addStyleName("nav-count");
            add(_countLabel);
        }
        // With the default lower bound 0, a count of 0 hides the badge and a count of 3 shows it.
        _countLabel.setVisible(count > _lowerBound);
        _countLabel.setText(getCountText());
    }

    public final void setMoreThanCount(final boolean moreThanCount) {
        _moreThanCount = moreThanCount;
        // Reapplies the current count so the suffix shows up; if setCount was never called, this
        // creates the badge with count -1, hidden.
        setCount(_count);
    }

    public void setLowerBound(final long lowerBound) {
        // Visibility is not refreshed here; the new bound takes effect on the next setCount.
        _lowerBound = lowerBound;
    }

    @Override
    public Long getCount() {
        return _count;
    }
}
