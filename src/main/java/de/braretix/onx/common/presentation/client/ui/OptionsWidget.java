/*
 * A list of navigation links held in a NavList. Every addLink and addLinkToExtern overload ends in
 * the generic addLink, which appends the widget and returns it so callers can configure it
 * further. The icon-and-text variants first build a JCNavWidget, then attach a click handler, a
 * history token or an external href.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OptionsWidget extends Composite
{
	private final NavList _options = new NavList();

	public OptionsWidget()
	{
		initWidget(_options);
	}

	public void clearOptions()
	{
		_options.clear();
	}

	@Nonnull
	public <W extends Widget> W addLink(final @Nonnull W link)
	{
		_options.add(link);

		return link;
	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text)
	{
		// The shorter overloads default visible to true.
		return addLink(iconType, text, true);
	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text, final boolean visible)
	{
		JCNavWidget link = new JCNavWidget();
		link.setIcon(iconType);
		link.setText(text);
		link.setTitle(text);
		link.setVisible(visible);
		return addLink(link);
	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text,
			final @Nullable ClickHandler handler)
	{
		return addLink(iconType, text, handler, true);

	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text,
			final @Nullable ClickHandler handler, final boolean visible)
	{
		JCNavWidget link = addLink(iconType, text, visible);
		// A null handler yields a plain link with no click handler added.
		if (handler != null)
			link.addClickHandler(handler);
		return link;
	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text,
			final @Nonnull String historyItem)
	{
		return addLink(iconType, text, historyItem, true);
	}

	public @Nonnull JCNavWidget addLink(final @Nullable IconType iconType,
			final @Nonnull String text,
			final @Nonnull String historyItem, final boolean visible)
	{
		JCNavWidget link = addLink(iconType, text, visible);
		link.setTargetHistoryToken(historyItem);
		return link;
	}

	public @Nonnull JCNavWidget addLinkToExtern(final @Nullable IconType iconType,
			final @Nonnull String text,
			final @Nonnull String href, final boolean isTargetBlank)
	{
		JCNavWidget link = addLink(iconType, text, true);
		link.setHref(href);
		// When requested, the external link opens in a new browsing context; otherwise the default
		// target applies.
		if (isTargetBlank)
			link.setTarget("_blank");
		return link;
	}

	public int getLinkCount()
	{
		// Counts every widget in the list, including hidden links and any widget added through the
		// generic addLink.
		return _options.getWidgetCount();
	}
}
