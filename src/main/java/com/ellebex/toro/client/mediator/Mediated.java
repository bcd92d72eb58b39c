/*
 * Deprecated callback interface whose only method, update, takes no arguments.
 */
package com.ellebex.toro.client.mediator;

@Deprecated
public interface Mediated {
    public void update();
}
