/*
 * Copies the template HTML once per widget with each placeholder renamed to an indexed id, then
 * swaps each copy's element for its widget.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * A Widget replacing each occurrence of "REPLACE_ID" with a widget
 * (from {@link #setWidgets(List)}).
 * <p>
 * Used in Templates for loop uibinder elements.
 * </p>
 */
public class LoopWidget extends Composite implements HasHTML {

	private static final String REPLACE_ID = "REPLACE_ID";
	private final SimplePanel _content;
	/**
	 * The text and HTML accessors both read and write this template, which only affects the next
	 * setWidgets call.
	 */
	private String _html;

	public LoopWidget() {
		_content = new SimplePanel();
		_html = "";
		initWidget(_content);
	}

	private static String getId(final int i) {
		return "REPLACE_" + i;
	}

	public void setWidgets(final List<Widget> widgets) {
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < widgets.size(); ++i) {
			// For two widgets and a template with id REPLACE_ID, the built HTML holds the ids
			// REPLACE_0 and REPLACE_1.
			html.append(_html.replace(REPLACE_ID, getId(i)));
		}
		HTMLPanel panel = new HTMLPanel(html.toString());
		for (int i = 0; i < widgets.size(); ++i) {
			panel.addAndReplaceElement(widgets.get(i), getId(i));
		}
		// Each call builds a new panel and replaces the old one, so earlier widgets are dropped.
		_content.setWidget(panel);
	}

	@Override
	public String getHTML() {
		return _html;
	}

	@Override
	public void setHTML(final String html) {
		_html = html;
	}

	@Override
	public String getText() {
		return _html;
	}

	@Override
	public void setText(final String text) {
		_html = text;
	}
}
