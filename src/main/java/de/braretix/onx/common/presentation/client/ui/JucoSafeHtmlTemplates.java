/*
 * SafeHtml templates for an inline hyperlink and an inline label, plus a function that turns
 * SafeHtml back into its string and passes null through.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.common.base.Function;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeUri;

import javax.annotation.Nonnull;

/**
 * Common templates for creating SafeHtml.
 */
public interface JucoSafeHtmlTemplates extends SafeHtmlTemplates {

	/**
	 * GWT.create generates the implementation; String arguments are HTML-escaped, and the SafeUri
	 * is inserted as a URI.
	 */
	JucoSafeHtmlTemplates INSTANCE = GWT.create(JucoSafeHtmlTemplates.class);

	@Nonnull
	@com.google.gwt.safehtml.client.SafeHtmlTemplates.Template("<a class=\"gwt-InlineHyperlink\" href=\"{1}\">{0}</a>")
	SafeHtml inlineHyperlink(@Nonnull String text, @Nonnull SafeUri uri);

	@Nonnull
	@com.google.gwt.safehtml.client.SafeHtmlTemplates.Template("<span class=\"gwt-InlineLabel\">{0}</span>")
	SafeHtml inlineLabel(@Nonnull String text);

	/**
	 * Cast {@link SafeHtml} to text.
	 * 
	 * ATTENTION: Only use if the content is guaranteed to be safe!
	 */
	Function<SafeHtml, String> SAFE_HTML_TO_STRING = new Function<SafeHtml, String>() {

		@Override
		public String apply(final SafeHtml input) {
			// Null input gives null instead of throwing.
			if (input == null) {
				return null;
			}

			return input.asString();
		}

	};

}
