package de.braretix.gwt.requestcollect.client;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base class for a components that interact with a {@link RequestCollector}.
 */
public abstract class AbstractRequestBundler implements IRequestBundler {
    private boolean _active = false;

    /**
     * Schedules the call for {@link #bundleRequests()}.
     */
    @OverridingMethodsMustInvokeSuper
    public void call() {
        // The timer may fire bundleRequests later. Until it does, repeated calls collapse into one
        // bundling.
        _active = true;
        RequestCollector.INSTANCE.scheduleTimer();
    }

    /**
     * Bundles the requests. Will only be called if {@link #call()} has been called previously.
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void bundleRequests() {
        if (_active) {
            // The flag is cleared before the internal call, so a call() made during bundling
            // schedules another round.
            _active = false;
            bundleRequestInternal();
        }
    }

    /**
     * Bundles the requests. Will only be called if {@link #call()} has been called previously.
     */
    protected abstract void bundleRequestInternal();
}
