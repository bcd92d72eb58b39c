/*
 * An action that takes no argument and returns nothing; having one method, it can be written as a
 * lambda.
 */
package com.ellebex.toro.client.mediator;

@FunctionalInterface
public interface Callback {
    void call();
}
