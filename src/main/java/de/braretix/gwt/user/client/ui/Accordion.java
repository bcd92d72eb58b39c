package de.braretix.gwt.user.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A bootstrap accordion: its children come in pairs of heading and body; clicking a heading opens
 * its body and closes the others. Bodies are collapsed by style only, so a body hidden with
 * setVisible stays hidden.
 */
public class Accordion extends FlowPanel {

    private static final String ACCORDION_STYLE = "accordion";
    private static final String HEADING_STYLE = "accordion-heading";
    private static final String BODY_STYLE = "accordion-body";
    private static final String COLLAPSE_STYLE = "collapse";
    private static final String OPEN_STYLE = "in";

    public Accordion() {
        setStyleName(ACCORDION_STYLE);
    }

    @Override
    public void add(final Widget w) {
        super.add(w);
        // Read after super.add: even positions become headings and odd ones bodies, fixed once at
        // add time.
        if (getWidgetIndex(w) % 2 == 0) {
            w.addStyleName(HEADING_STYLE);
            w.addDomHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // The body is looked up at click time, so a body added after its heading is
                    // found.
                    toggle(getBodyOf(w));
                }
            }, ClickEvent.getType());
        } else {
            w.addStyleName(BODY_STYLE);
            w.addStyleName(COLLAPSE_STYLE);
        }
    }

    /**
     * Opens the body that is or contains the given panel and closes all others.
     */
    public void open(@Nonnull final Panel content) {
        for (int i = 1; i < getWidgetCount(); i += 2) {
            final Widget body = getWidget(i);
            // Adds the open style to the matching body and removes it from all others.
            body.setStyleName(OPEN_STYLE, body == content || body.getElement().isOrHasChild(content.getElement()));
        }
    }

    public void closeAll() {
        for (int i = 1; i < getWidgetCount(); i += 2) {
            getWidget(i).removeStyleName(OPEN_STYLE);
        }
    }

    @CheckForNull
    private Widget getBodyOf(@Nonnull final Widget heading) {
        final int index = getWidgetIndex(heading) + 1;
        // index > 0 rules out a heading no longer in the panel, whose index -1 gives 0.
        return index > 0 && index < getWidgetCount() ? getWidget(index) : null;
    }

    private void toggle(@CheckForNull final Widget body) {
        if (body == null) {
            return;
        }
        // Read before closeAll, which clears it; clicking an open heading leaves all bodies
        // closed.
        final boolean wasOpen = body.getElement().hasClassName(OPEN_STYLE);
        closeAll();
        body.setStyleName(OPEN_STYLE, !wasOpen);
    }
}
