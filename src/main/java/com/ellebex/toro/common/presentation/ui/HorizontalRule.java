/*
 * HTML widget drawing a separator div, optionally with an inline style whose value is
 * HTML-escaped.
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.user.client.ui.HTML;

public class HorizontalRule extends HTML {

	public HorizontalRule() {
		super("<div class=\"trennlinie\">&nbsp;</div>");
	}

	public HorizontalRule(final String style) {
		super("<div class=\"trennlinie\" style=\"" + HTMLUtil.htmlEscape(style) + "\">&nbsp;</div>");
	}
}
