package de.braretix.onx.common.presentation.client.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable API to a javascript Promise.
 */
@SuppressWarnings("nls")
@ParametersAreNonnullByDefault
public class JsPromise<R, E> extends JavaScriptObject implements Promise<R, E> {

    protected JsPromise() {
    }

    /**
     * @param successHandler
     *            receives the object which is passed to "resolve"
     * @param errorHandler
     *            receives the object which is passed to "reject"
     */
    @Override
    @Nonnull
    public final native <R2> JsPromise<R2, E> then(@Nonnull final Promise.Handler<R, R2> successHandler, @Nonnull final Promise.Handler<E, E> errorHandler) /*-{
        return this.then($entry(function(events) {
            return successHandler.@de.braretix.onx.common.presentation.client.model.Promise.Handler::handle(Ljava/lang/Object;)(events);
        }), $entry(function(error) {
            return errorHandler.@de.braretix.onx.common.presentation.client.model.Promise.Handler::handle(Ljava/lang/Object;)(error);
        })); // Must not be null.
    }-*/;

    /**
     * @param successHandler
     *            receives the object which is passed to "resolve"
     */
    @Override
    @Nonnull
    public final native <R2> JsPromise<R2, E> then(@Nonnull final Promise.Handler<R, R2> successHandler) /*-{
        return this.then($entry(function(events) {
            return successHandler.@de.braretix.onx.common.presentation.client.model.Promise.Handler::handle(Ljava/lang/Object;)(events);
        })); // Must not be null.
    }-*/;

    /**
     * @param errorHandler
     *            receives the object which is passed to "reject"
     */
    @Override
    @Nonnull
    public final native JsPromise<R, E> error(@Nonnull final Promise.Handler<E, E> errorHandler) /*-{
        return this['catch']($entry(function(error) {
            return errorHandler.@de.braretix.onx.common.presentation.client.model.Promise.Handler::handle(Ljava/lang/Object;)(error);
        })); // Must not be null.
    }-*/;

    @Nonnull
    public static native <R, E> JsPromise<R, E> create(@Nonnull final JsPromiseExecutor<R, E> executor) /*-{
        return new Promise($entry(function(resolve, reject) {
            executor.@de.braretix.onx.common.presentation.client.model.JsPromise.JsPromiseExecutor::execute(Lde/braretix/onx/common/presentation/client/model/JsPromise$JsExecutorCallbackFunction;Lde/braretix/onx/common/presentation/client/model/JsPromise$JsExecutorCallbackFunction;)(resolve, reject);
        }));
    }-*/;

    /**
     * Overlay for a native resolve or reject function, so that Java code can invoke it.
     */
    public static class JsExecutorCallbackFunction<T> extends JavaScriptObject {

        protected JsExecutorCallbackFunction() {
        }

        public final native void call(final T value) /*-{
            this(value);
        }-*/;

    }

    @FunctionalInterface
    public interface JsPromiseExecutor<R, E> {

        // (resolve, reject) => {...}
        void execute(@Nonnull final JsExecutorCallbackFunction<R> resolve, @Nonnull final JsExecutorCallbackFunction<E> reject);

    }

    @Nonnull
    public static <R> AsyncCallback<R> createPromiseAsyncCallback(@Nonnull final JsExecutorCallbackFunction<R> resolve, @Nonnull final JsExecutorCallbackFunction<Throwable> reject) {
        return new AsyncCallback<R>() {

            @Override
            public void onSuccess(final R result) {
                resolve.call(result);
            }

            @Override
            public void onFailure(final Throwable caught) {
                reject.call(caught);
            }
        };
    }

}
