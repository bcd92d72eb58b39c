/*
 * Declares one callback, afterSuccess, taking a result of type T and a context of type U.
 */
package de.braretix.onx.common.presentation.client.ui;

public interface ActionCommandSuccessHandler<T, U>
{
    void afterSuccess(T result, U context);

}
