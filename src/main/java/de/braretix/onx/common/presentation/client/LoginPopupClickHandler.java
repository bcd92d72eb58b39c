/*
 * Wraps click handling so it only proceeds for logged-in users. Each click first asks the login
 * manager asynchronously. If someone is logged in, the subclass hook runs with the original event;
 * if not, a logged-out toast is shown instead. createWrappedClickHandler adapts any existing
 * ClickHandler to this check.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.shared.model.PersonId;

public abstract class LoginPopupClickHandler implements ClickHandler {

    @Override
    public void onClick(final ClickEvent event) {
        LoginManagerImpl.getInstance().isLoggedIn(
                new LoginManager.LoginCallback() {

                    @Override
                    public void isLoggedIn(final PersonId personId) {
                        ensuredLoggedInOnClick(event);
                    }

                    @Override
                    public void isNotLoggedIn() {
                        openLoggedOutToast();
                    }
                });
    }

    /**
     * Shows the "loggedout-toast" element once jQuery is ready: it fades in and fades out after
     * 5000 ms. Hovering starts a 5000 ms timer that clears the element's animation queue, and
     * leaving cancels that timer and restarts the delayed fade-out.
     */
    private static native void openLoggedOutToast()/*-{
		var loggedoutToast = $doc.getElementById("loggedout-toast");
		$wnd.jQuery(function($) {
		var	cancelTime;
		var $loggedoutToast = $(loggedoutToast);
		$loggedoutToast.on("mouseover", function() {
			cancelTime = $wnd.setTimeout(function(){
				$loggedoutToast.clearQueue();
			},5000);
		});
		$loggedoutToast.on("mouseout",function(){
			$wnd.clearTimeout(cancelTime);
			$loggedoutToast.fadeOutDelay(5000);
		});	
		$loggedoutToast.fadeInDelay();
		$loggedoutToast.fadeOutDelay(5000);
		});
    }-*/;

    /**
     * Called only after the login manager has reported a logged-in person. It receives the event
     * from the original click.
     */
    protected abstract void ensuredLoggedInOnClick(ClickEvent event);

    /**
     * Returns a handler that forwards clicks to the given handler only for logged-in users.
     * Logged-out clicks show the toast and never reach the given handler.
     */
    public static ClickHandler
            createWrappedClickHandler(final ClickHandler handler) {
        return new LoginPopupClickHandler() {

            @Override
            protected void ensuredLoggedInOnClick(final ClickEvent event) {
                handler.onClick(event);
            }
        };
    }

}
