/* Stand-in for the wingS library (org.wings): a component listener that does nothing until overridden. */
package org.wings.event;

public abstract class SComponentAdapter implements SComponentListener {

    @Override
    public void componentShown(final SComponentEvent event) {
    }

    @Override
    public void componentHidden(final SComponentEvent event) {
    }
}
