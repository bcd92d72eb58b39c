/*
 * Attaches and removes entity preview hover popups by calling the page-level functions
 * registerPopupForEntity and detachPopupFromEntity on $wnd. A widget gets a popup that follows its
 * attach lifecycle. A single element gets one immediately. A whole subtree gets one on every link
 * whose href parses to an entity id. The element and subtree variants return a DetachPreviewPopups
 * handle, and callers must call detachPreviewPopups on it to remove the popups.
 */
package de.braretix.onx.container.presentation.client;

import com.google.common.collect.Lists;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.util.EntityLinkUtil;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helps to attach hover popups for elements to show entity details on hover.
 */
@ParametersAreNonnullByDefault
public class PreviewPopupUtil {

	@Nonnull
	public static <T extends IsWidget> T attachEntityPreviewPopup(final T widget, final EntityId entityId) {
		widget.asWidget().addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(final AttachEvent event) {
				// The popup is registered again on every attach and removed on every detach. The
				// locale is read at each attach, so a changed locale takes effect the next time
				// the widget is attached.
				if (event.isAttached()) {
					attachEntityPopup(widget.asWidget().getElement(), entityId.asString(),
							LocaleInfo.getCurrentLocaleName());
				} else {
					detachEntityPopup(widget.asWidget().getElement());
				}
			}
		});
		return widget;
	}

	@Nonnull
	@CheckReturnValue
	public static DetachPreviewPopups attachEntityPreviewPopup(final Element element, final EntityId entityId) {
		// The locale is read once and passed to the page function together with the id string.
		String language = LocaleInfo.getCurrentLocaleName();
		attachEntityPopup(element, entityId.asString(), language);
		return new DetachPreviewPopups() {
			@Override
			public void detachPreviewPopups() {
				detachEntityPopup(element);
			}
		};
	}

	/**
	 * Both native methods require the page to define these global functions on the window before
	 * any popup is attached.
	 */
	private static native void attachEntityPopup(final Element element, final String entityId, final String language)
	/*-{
		$wnd.registerPopupForEntity(element, entityId, language);
	}-*/;

	private static native void detachEntityPopup(final Element element)
	/*-{
		$wnd.detachPopupFromEntity(element);
	}-*/;

	@Nonnull
	@CheckReturnValue
	public static DetachPreviewPopups attachEntityPreviewPopupsToAllLinks(final Element rootElement) {
		final List<AnchorElement> anchors = Lists.newArrayList();
		final String language = LocaleInfo.getCurrentLocaleName();
		// Only anchors whose href parses to an entity id receive popups. Other links are skipped.
		final NodeList<Element> aNodeList = rootElement.getElementsByTagName("a");
		for (int i = 0; i < aNodeList.getLength(); i++) {
			final AnchorElement anchor = AnchorElement.as(aNodeList.getItem(i));
			final EntityId entityId = EntityLinkUtil.parseEntityLink(anchor.getAttribute("href"),
					TokenUtilClient.INSTANCE);
			if (entityId != null) {
				attachEntityPopup(anchor, entityId.asString(), language);
				// The attached anchors are kept so the returned handle detaches exactly these
				// elements, even if the DOM changes later.
				anchors.add(anchor);
			}
		}
		return new DetachPreviewPopups() {
			@Override
			public void detachPreviewPopups() {
				for (final AnchorElement anchor : anchors) {
					detachEntityPopup(anchor);
				}
			}
		};
	}

	public interface DetachPreviewPopups {
		void detachPreviewPopups();
	}

}
