/*
 * Stand-in for the wingS library (org.wings): tabs, one shown at a time. A tab that becomes selected
 * is told so through its component listeners (componentShown), the one left through componentHidden.
 */
package org.wings;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public class STabbedPane extends SContainer {

    private static final long serialVersionUID = 1L;

    private final int _tabPlacement;
    private Color _selectionBackground;
    private int _selectedIndex;
    private SComponent _shown;

    public STabbedPane() {
        this(1);
    }

    public STabbedPane(final int tabPlacement) {
        _tabPlacement = tabPlacement;
    }

    public void setSelectionBackground(final Color selectionBackground) {
        _selectionBackground = selectionBackground;
    }

    private String parameterName() {
        return "tab_" + getName();
    }

    @Override
    protected void processRequest(final Map<String, String[]> parameters) {
        final String[] tab = parameters.get(parameterName());
        if (tab != null && tab.length > 0 && tab[0].matches("\\d+")) {
            _selectedIndex = Integer.parseInt(tab[0]);
        }
        final List<SComponent> tabs = getComponents();
        if (_selectedIndex < tabs.size()) {
            tabs.get(_selectedIndex).processRequest(parameters);
        }
    }

    @Override
    protected void fireEvents(final Map<String, String[]> parameters) {
        final List<SComponent> tabs = getComponents();
        if (_selectedIndex < tabs.size()) {
            tabs.get(_selectedIndex).fireEvents(parameters);
        }
    }

    /** Tells the selected tab, once, that it is shown now, and the one before that it is hidden. */
    @Override
    protected void prepare() {
        final List<SComponent> tabs = getComponents();
        final SComponent selected = _selectedIndex < tabs.size() ? tabs.get(_selectedIndex) : null;
        if (selected != _shown) {
            if (_shown != null) {
                _shown.fireHidden();
            }
            _shown = selected;
            if (selected != null) {
                selected.fireShown();
            }
        }
        if (selected != null) {
            selected.prepare();
        }
    }

    @Override
    public void write(final StringBuilder out) {
        final List<SComponent> tabs = getComponents();
        out.append("<div id=\"").append(getName()).append("\" class=\"tabs placement-").append(_tabPlacement).append('"')
            .append(style()).append("><div class=\"tab-titles\">");
        for (int i = 0; i < tabs.size(); i++) {
            final boolean selected = i == _selectedIndex;
            out.append("<button type=\"submit\" name=\"").append(parameterName()).append("\" value=\"").append(i).append('"');
            if (selected && _selectionBackground != null) {
                out.append(String.format(" style=\"background-color:#%06x\"", _selectionBackground.getRGB() & 0xffffff));
            }
            out.append('>').append(escape(String.valueOf(getConstraint(i)))).append("</button>");
        }
        out.append("</div>");
        if (_selectedIndex < tabs.size()) {
            tabs.get(_selectedIndex).write(out);
        }
        out.append("</div>");
    }
}
