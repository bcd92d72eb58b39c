package de.braretix.onx.common.presentation.client.model;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable API to a javascript Promise.
 */
@ParametersAreNonnullByDefault
public interface Promise<R, E> {

    @FunctionalInterface
    interface Handler<T, R> {

        @CheckForNull
        R handle(final T param);
    }

    /**
     * Shows an error popup and then returns the cause. When used as a then error handler, the
     * chain therefore continues resolved with the cause.
     */
    Handler<Throwable, Throwable> DEFAULT_ERROR_HANDLER = cause -> {
        ClientFactoryImpl.INSTANCE.popupHelper().showErrorPopup(cause);
        return cause;
    };

    /**
     * @param successHandler
     *            receives the object which is passed to "resolve"
     * @param errorHandler
     *            receives the object which is passed to "reject"
     */
    @Nonnull
    <R2> Promise<R2, E> then(@Nonnull final Promise.Handler<R, R2> successHandler, @Nonnull final Promise.Handler<E, E> errorHandler);

    /**
     * @param successHandler
     *            receives the object which is passed to "resolve"
     */
    @Nonnull
    <R2> Promise<R2, E> then(@Nonnull final Promise.Handler<R, R2> successHandler);

    /**
     * @param errorHandler
     *            receives the object which is passed to "reject"
     */
    @Nonnull
    Promise<R, E> error(@Nonnull final Promise.Handler<E, E> errorHandler);
}
