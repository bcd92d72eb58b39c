/* Stand-in for the wingS library (org.wings): listens to a component being shown or hidden. */
package org.wings.event;

import java.util.EventListener;

public interface SComponentListener extends EventListener {

    void componentShown(SComponentEvent event);

    void componentHidden(SComponentEvent event);
}
