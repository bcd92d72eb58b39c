/*
 * Shows plain text with its newlines rendered as line breaks by turning each newline into a br tag
 * in the HTML, and reverses the mapping when the text is read back.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.user.client.ui.HTML;

public class LabelWithLinebreaks extends HTML {

	public LabelWithLinebreaks() {
		setWordWrap(true);
		setStyleName("gwt-Label-with-br");
	}

	public LabelWithLinebreaks(final String text, final boolean wordWrap) {
		this();
		setWordWrap(wordWrap);
		setText(text);
	}

	public LabelWithLinebreaks(final String text) {
		this();
		setText(text);
	}

	@Override
	public void setText(final String text) {
		// Escaping before the replacement keeps user markup inert, so the only tags left are the
		// inserted br tags.
		setHTML(ClientStringUtil.nullToEmpty(HTMLUtil.htmlEscape(text)).replaceAll("\n", "<br />"));
	}

	@Override
	public String getText() {
		// Any br form, such as <BR>, <br/> or <br />, turns back into a newline before unescaping.
		return HTMLUtil.htmlUnescape(ClientStringUtil.nullToEmpty(getHTML()).replaceAll("<[bB][rR]\\s*/?>", "\n"));
	}
}
