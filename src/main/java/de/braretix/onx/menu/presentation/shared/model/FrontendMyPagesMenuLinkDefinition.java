/*
 * Link to the pages the current person subscribes to, shown with a given icon. Like the
 * my-contents link, it keeps its own list of entity links and puts them before the base children
 * in getChildren. It reports children when either list is non-empty. Its key uses a fixed marker
 * string, so every such link under the same parent gets the same key values whatever its pages or
 * icon.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class FrontendMyPagesMenuLinkDefinition extends FrontendMenuLinkDefinition {
	
	private static final long serialVersionUID = 1L;

	private ImmutableList<FrontendEntityMenuLinkDefinition> _mySubscribedPages;
	
	private IconType _icon;

	@Deprecated
	public FrontendMyPagesMenuLinkDefinition() {
	}

	@ParametersAreNonnullByDefault
	public FrontendMyPagesMenuLinkDefinition(ExpandStatus expandStatus, IconType icon, ImmutableList<FrontendEntityMenuLinkDefinition> mySubscribedPages, boolean showIcon) {
		super(expandStatus, showIcon);
		_icon = icon;
		_mySubscribedPages = mySubscribedPages;
	}

	@Override
	public <R> R accept(Visitor<R> visitor) {
		return visitor.visitMySubscribedPagesLink(this);
	}

	@Nonnull
	public IconType getIcon() {
		return _icon;
	}
	
	@Override
	public Iterable<FrontendMenuLinkDefinition> getChildren() {
		return Iterables.concat(_mySubscribedPages, super.getChildren());
	}
	
	@Override
	public boolean hasChildren() {
		return super.hasChildren() || !_mySubscribedPages.isEmpty();
	}
	
	@Override
	protected ImmutableList<?> getKeyFields() {
		// This constant alone identifies the link type in the key; renaming it changes the key of
		// every my-pages link.
		return ImmutableList.of("MY_PAGES");
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendMyPagesMenuLinkDefinition.class)
			.add("super", super.toString())
			.add("mySubscribedPages", _mySubscribedPages)
			.toString();
	}
}
