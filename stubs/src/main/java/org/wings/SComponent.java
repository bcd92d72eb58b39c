/*
 * Stand-in for the wingS library (org.wings), which no registry serves: a small server-side component
 * tree that renders itself as HTML and takes form values back. Only what the back office (/config/*) uses.
 */
package org.wings;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wings.event.SComponentEvent;
import org.wings.event.SComponentListener;
import org.wings.session.SessionManager;

public abstract class SComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _id = SessionManager.getSession() == null ? "c" + System.identityHashCode(this) : SessionManager.getSession().nextId();
    private final List<SComponentListener> _componentListeners = new ArrayList<>();
    private Color _background;
    private SDimension _preferredSize;
    private SContainer _parent;

    public String getName() {
        return _id;
    }

    public SContainer getParent() {
        return _parent;
    }

    void setParent(final SContainer parent) {
        _parent = parent;
    }

    public void setBackground(final Color background) {
        _background = background;
    }

    public Color getBackground() {
        return _background;
    }

    public void setPreferredSize(final SDimension preferredSize) {
        _preferredSize = preferredSize;
    }

    public void addComponentListener(final SComponentListener listener) {
        _componentListeners.add(listener);
    }

    void fireShown() {
        final SComponentEvent event = new SComponentEvent(this, SComponentEvent.COMPONENT_SHOWN);
        new ArrayList<>(_componentListeners).forEach(l -> l.componentShown(event));
    }

    void fireHidden() {
        final SComponentEvent event = new SComponentEvent(this, SComponentEvent.COMPONENT_HIDDEN);
        new ArrayList<>(_componentListeners).forEach(l -> l.componentHidden(event));
    }

    /** Takes this component's values from the request parameters. */
    protected void processRequest(final Map<String, String[]> parameters) {
    }

    /** Fires the events that the request asks for, after all values are taken. */
    protected void fireEvents(final Map<String, String[]> parameters) {
    }

    /** Tells what is about to be shown that it is shown, before the page is written. */
    protected void prepare() {
    }

    /** Writes this component as HTML. */
    public abstract void write(StringBuilder out);

    protected String style() {
        final StringBuilder style = new StringBuilder();
        if (_background != null) {
            style.append(String.format("background-color:#%06x;", _background.getRGB() & 0xffffff));
        }
        if (_preferredSize != null) {
            style.append(_preferredSize.toCss());
        }
        return style.length() == 0 ? "" : " style=\"" + style + "\"";
    }

    protected static String escape(final String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
