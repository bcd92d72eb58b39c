/*
 * Static helpers that put a widget into a PopupPanel and then show it, either plainly, next to
 * another object, directly below it, or at a position computed by a callback. Every helper goes
 * through showPopupAction, which sets the content before the show step runs, so placement works
 * with the new content.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

public class ShowPopupUtils {

	public interface ShowPopupCallback {
		void action();
	}

	public static void showRelativeTo(@Nonnull final PopupPanel popupPanel, @Nonnull final Widget content, 
			@Nonnull final UIObject relativeTo) {
		showPopupAction(popupPanel, content, new ShowPopupCallback() {

			@Override
			public void action() {
				popupPanel.showRelativeTo(relativeTo);
			}
			
		});
	}

	public static void toggleRelativeTo(final @Nonnull PopupPanel popup, final @Nonnull Widget content, final @Nonnull Widget position) {
		// The content is replaced only when opening; an already showing popup is hidden as it is.
		if (!popup.isShowing()) {
			showRelativeTo(popup, content, position);
		} else {
			popup.hide();
		}
	}

	public static void showBelow(@Nonnull final PopupPanel popupPanel, @Nonnull final Widget content,
			@Nonnull final com.google.gwt.user.client.ui.UIObject relativeTo) {
		showAndPosition(popupPanel, content, new PopupPanel.PositionCallback() {

			@Override
			public void setPosition(final int offsetWidth, final int offsetHeight) {
				final int left = relativeTo.getAbsoluteLeft();
				// The top is the bottom edge of the reference object: one at top 100 and 30 pixels
				// high puts the popup at top 130, left-aligned with it.
				final int top = relativeTo.getAbsoluteTop() + relativeTo.getOffsetHeight();
				popupPanel.setPopupPosition(left, top);
			}
		});
	}

	public static void showAndPosition(@Nonnull final PopupPanel popupPanel, @Nonnull final Widget content,
			@Nonnull final PopupPanel.PositionCallback positionCallback) {
		showPopupAction(popupPanel, content, new ShowPopupCallback() {

			@Override
			public void action() {
				popupPanel.setPopupPositionAndShow(positionCallback);
			}
		});
	}

	public static void show(@Nonnull final PopupPanel popupPanel, @Nonnull final Widget content) {
		showPopupAction(popupPanel, content, new ShowPopupCallback() {

			@Override
			public void action() {
				popupPanel.show();
			}
		});
	}

	public static void showPopupAction(@Nonnull final PopupPanel popupPanel, @Nonnull final Widget content,
			@Nonnull final ShowPopupCallback callback) {
		popupPanel.setWidget(content);
		callback.action();
	}
}
