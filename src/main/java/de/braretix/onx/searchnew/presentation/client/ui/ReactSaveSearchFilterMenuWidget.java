package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Hosts the JavaScript save-search-filter menu app from the page's global scope inside a GWT
 * widget.
 */
@ParametersAreNonnullByDefault
public class ReactSaveSearchFilterMenuWidget extends JavascriptAppWidget
{

	public ReactSaveSearchFilterMenuWidget( )
	{
		super( getReactSaveSearchFilterMenu(), createOptions( LocaleInfo.getCurrentLocaleName() ) );
		addStyleName("react-save-search-filter-menu");
	}

	/**
	 * Any locale starting with "en" gets the English translation; every other locale gets the
	 * German one.
	 */
	private native static JavaScriptObject createOptions( String locale)
	/*-{
		var translation;
		if ( locale.startsWith("en")) {
			translation = $wnd.translationEn;
		}else {
			translation = $wnd.translationDe;
		}
		return {
			serverUrl: $wnd.serverUrl,
			twig: JSON.stringify({ baseUrl: '/api' }),
			localeName: locale,
			translation: JSON.stringify(translation),
			auth: JSON.stringify({
			    sessionId: $wnd.sessionId,
			}),
		};
	}-*/;

	/**
	 * Reads the app object from the page window; it must be loaded before this widget is built.
	 */
	@Nonnull
	public native static JavaScriptObject getReactSaveSearchFilterMenu()
	/*-{
		return $wnd.saveSearchFilterMenuApp;
	}-*/;

}
