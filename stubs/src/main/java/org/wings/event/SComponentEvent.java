/* Stand-in for the wingS library (org.wings): a component was shown or hidden. */
package org.wings.event;

import java.awt.AWTEvent;

import org.wings.SComponent;

public class SComponentEvent extends AWTEvent {

    private static final long serialVersionUID = 1L;

    public static final int COMPONENT_SHOWN = 10001;
    public static final int COMPONENT_HIDDEN = 10002;

    public SComponentEvent(final SComponent source, final int id) {
        super(source, id);
    }
}
