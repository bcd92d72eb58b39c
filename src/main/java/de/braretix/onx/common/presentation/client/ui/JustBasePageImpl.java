/*
 * Page made of a root flow panel that holds a header slot and then a content slot, each holding
 * one widget at a time. Extra style names and the expanded style both land on the root element.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustBasePageImpl extends Composite implements JustBasePage {

	private final FlowPanel _root;
	protected final SimplePanel _contentPanel;
	private final SimplePanel _headerPanel;

	public JustBasePageImpl() {
		_root = new FlowPanel();
		_root.addStyleName("just-page");
		_headerPanel = new SimplePanel();
		_headerPanel.addStyleName("just-page-header");
		_contentPanel = new SimplePanel();
		_contentPanel.addStyleName("just-page-content");
		_root.add(_headerPanel);
		_root.add(_contentPanel);
		// super is needed because initWidget(Widget) is overridden below to replace the root's
		// children.
		super.initWidget(_root);
	}

	@Override
	public void setContent(final IsWidget contentWidget) {
		_contentPanel.setWidget(contentWidget);
	}

	@Override
	public void setHeader(final IsWidget headerView) {
		_headerPanel.setWidget(headerView);
	}

	/**
	 * Fills both slots at once and, unlike the one-argument initWidget, keeps the header and
	 * content layout.
	 */
	public void initWidget(final IsWidget headerView, final IsWidget content) {
		_headerPanel.setWidget(headerView);
		_contentPanel.setWidget(content);
	}

	@Override
	@Nonnull
	public HasOneWidget getContentContainer() {
		return _contentPanel;
	}

	@Override
	protected void initWidget(final Widget widget) {
		// A widget passed here replaces the header and content panels and drops the page style, so
		// setContent and setHeader then fill panels no longer attached to the root.
		_root.clear();
		_root.removeStyleName("just-page");
		_root.add(widget);
	}

	@Override
	public void addStyleName(final String styleName) {
		_root.addStyleName(styleName);
	}

	@Override
	public void setContentExpanded(final boolean expanded) {
		setStyleName("just-page-expanded", expanded);
	}
}
