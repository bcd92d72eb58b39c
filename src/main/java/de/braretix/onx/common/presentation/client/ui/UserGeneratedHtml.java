package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.ContentWithAnchorsAddedEvent;
import com.google.common.base.Objects;
import com.google.gwt.dom.client.Element;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * displays html, as got from the user, but transparently made foldable.
 */
@ParametersAreNonnullByDefault
public class UserGeneratedHtml extends Composite {

	/**
	 * the elements inside the UserGeneratedHtml are containers for HTML from the
	 * user. Unlike normal HTML not added by the user they can be cleaned up by
	 * certain code. For this code to know how to do that, it needs an instance of
	 * {@link UserGeneratedHtmlHandler} registered.
	 */
	public interface UserGeneratedHtmlHandler {
		/**
		 * When this returns false, fillUi leaves the current DOM untouched, both on load and on
		 * setHTML.
		 */
		boolean resetOnLoad();

		/**
		 * whether to clean up this widget on unload.
		 * 
		 * @return <code>true</code> to clean up on unload
		 */
		boolean clearOnUnload();
	}

	private final HTML _html = new HTML();

	/**
	 * Unique per page and the only basis of equals and hashCode, so two instances are equal only
	 * if they share this id.
	 */
	private final String _id = DOM.createUniqueId();

	private SafeHtml _text = SafeHtmlUtils.EMPTY_SAFE_HTML;

	private UserGeneratedHtmlHandler _handler;
	private final EventManager _eventManager;

	/**
	 * used to detach the preview popups again. see the javadoc of {@link PreviewPopupUtil.DetachPreviewPopups}
	 */
	private PreviewPopupUtil.DetachPreviewPopups _detachPreviewPopups;

	/**
	 * @param eventManager The {@link EventManager}.
	 * @see #registerUserGeneratedHtmlHandler(UserGeneratedHtmlHandler)
	 */
	public UserGeneratedHtml(final EventManager eventManager) {
		_eventManager = eventManager;
		initWidget(_html);
		addStyleName("userGeneratedHTML");
		addStyleName("app-colored-links");
		getElement().setId(_id);
	}

	/**
	 * set the html to show. Also transforms this to something which is cleaned up
	 * again in {@link #onUnload()}.
	 * 
	 * @param html The HTML to show.
	 */
	public void setHTML(final SafeHtml html) {
		_text = html;
		// While detached the HTML is only stored; onLoad renders it later, so the DOM work below
		// runs only on attached elements.
		if (isAttached()) {
			fillUi(true);
		}
	}

	private void fillUi(final boolean modifyHTML) {
		// With no handler the content is always rebuilt; a handler returning false from
		// resetOnLoad keeps whatever is currently shown.
		if (_handler == null || _handler.resetOnLoad()) {
			final Element element = getElement();
      // Runs before the content is replaced, so jQuery data and preview popups of the old elements
      // are released before those elements are discarded.
      clean();
			_html.setHTML(_text);
			// False only for switchToOriginalHTML, which shows the HTML without folding,
			// highlighting, image fixes or popups.
			if (modifyHTML) {
				FoldUtil.makeFoldable(element);
				HighlightJS.highlightCodeBlocksInElement(element);
				fixImageWidthHeightStyles(element);
				_detachPreviewPopups = PreviewPopupUtil.attachEntityPreviewPopupsToAllLinks(element);
				// Fired last, so listeners see the final anchors and popups.
				_eventManager.handleEvent(ContentWithAnchorsAddedEvent.INSTANCE);
			}
		}
	}

	private void clean() {
    cleanJQuery(getElement());
    if (_detachPreviewPopups!=null) {
      _detachPreviewPopups.detachPreviewPopups();
    }
	}

	/**
	 * Wraps the single root element, so only data stored on that element is removed, not data on
	 * its children.
	 */
	private native static void cleanJQuery(Element element) /*-{
		$wnd.jQuery(element).each(function() {
			$wnd.jQuery(this).removeData();
		});
	}-*/;

	@Override
	protected void onLoad() {
		super.onLoad();
		fillUi(true);
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Same rule as on load: no handler means always clean.
		if (_handler == null || _handler.clearOnUnload()) {
      clean();
    }
	}

	@Nonnull
	public SafeHtml getHTML() {
		return _text;
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || obj instanceof UserGeneratedHtml && Objects.equal(_id, ((UserGeneratedHtml) obj)._id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_id);
	}

	/**
	 * register a {@link UserGeneratedHtmlHandler}. Only one handler can be
	 * registered at a time.
	 * 
	 * to unregister any handler, call this method with <code>null</code> as param.
	 * 
	 * @param handler The {@link UserGeneratedHtmlHandler}.
	 */
	public void registerUserGeneratedHtmlHandler(@Nullable final UserGeneratedHtmlHandler handler) {
		// A second non-null handler throws; passing null first unregisters and allows a new one.
		if (_handler != null && handler != null) {
			throw new IllegalStateException("you are trying to register a second UserGeneratedHtmlHandler, which is not possible!");
		}
		_handler = handler;
	}

	/**
	 * helper method to avoid the need to transform to a SafeHTML. This is necessary when we know the html is
	 * user generated.
	 * @param text The text.
	 */
	public void setHTML(@Nullable final String text) {
		// Blank input becomes empty content; any other text is used as given, without escaping.
		setHTML(StringUtil.isBlank(text) ? SafeHtmlUtils.EMPTY_SAFE_HTML : SafeHtmlUtils.fromTrustedString(text));
	}

	/**
	 * fixes the image sizes if the page is printed.
	 * @param element The element.
	 */
	native public static void fixImageWidthHeightStyles(final Element element) /*-{
      //run over all img tags, and re-set the correct value of width and height. This
      //   makes the page printer friendly. (CSS, width:auto, ruins the print)
      var imgs = element.getElementsByTagName("img");
      for (var i=0;i<imgs.length;i++) {
          var img=imgs[i];
          if (img!==null) {
              img.style.width=img.width;
              img.style.height=img.height;
          }
      }
	}-*/;

	/**
	 * shows the HTML without any formatting <br/> Especially:
	 * {@link FoldUtil#makeFoldable(Element)} is not applied.
	 */
	public void switchToOriginalHTML() {
		// The handler rule in fillUi still applies, so a handler returning false from resetOnLoad
		// makes this do nothing.
		fillUi(false);
	}

}
