package de.braretix.onx.context;

public class PowerBarContext {

	public PowerBarContext() {
		// nothing to do here
	}

	/**
	 * Both accessors are native, so their state lives outside this Java object.
	 */
	public native void setPowerBarEnabled(boolean enabled) /*-{
		$wnd.justContext.powerBarEnabled = enabled;
	}-*/;

	public native boolean isPowerBarEnabled() /*-{
		return !!$wnd.justContext.powerBarEnabled;
	}-*/;

}
