/*
 * Abstract base of the serializable menu link tree sent from server to client. Each link holds an
 * immutable child list, an expand status and an icon flag. Subclasses add their own data, report
 * it through getKeyFields, and dispatch themselves to a Visitor through accept. getKey chains a
 * link's key to its parent's key, so a link's identity depends on its path from the root.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkVisitor;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

public abstract class FrontendMenuLinkDefinition implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Binds the generic MenuLinkVisitor to these concrete link classes and adds visitEntityLink,
	 * which FrontendEntityMenuLinkDefinition calls from accept.
	 */
	public interface Visitor<R> extends MenuLinkVisitor<
		R,
		FrontendStaticMenuLinkDefinition,
		FrontendCustomMenuLinkDefinition,
		FrontendMyContentsMenuLinkDefinition,
		FrontendMyPagesMenuLinkDefinition,
		FrontendAllEntitiesMenuLinkDefinition> {
		
		/**
		 * This visitor method is used for _all_ entity links.
		 */
		@Nonnull
		R visitEntityLink(@Nonnull FrontendEntityMenuLinkDefinition entityLink);
	}

	private ImmutableList<FrontendMenuLinkDefinition> _children;

	private ExpandStatus _expandStatus;
	
	private boolean _showIcon;
	
	@Deprecated
	public FrontendMenuLinkDefinition() {
		// The child list starts empty even here, so hasChildren never meets a null list on an
		// instance that setChildren has not touched.
		_children = ImmutableList.of();
	}
	
	public FrontendMenuLinkDefinition(@Nonnull ExpandStatus expandStatus, boolean showIcon) {
		_children = ImmutableList.of();
		_expandStatus = expandStatus;
		_showIcon = showIcon;
	}
	
	/**
	 * Overrides must call super so that children set through setChildren are kept. The two
	 * list-holding subclasses put their own entries in front of these.
	 */
	@Nonnull
	@OverridingMethodsMustInvokeSuper
	public Iterable<FrontendMenuLinkDefinition> getChildren() {
		return _children;
	}
	
	/**
	 * GwtIncompatible keeps this out of the GWT client compile, so children can only be set in
	 * server-side code.
	 */
	@GwtIncompatible
	public void setChildren(@Nonnull ImmutableList<FrontendMenuLinkDefinition> children) {
		_children = children;
	}
	
	public boolean hasChildren() {
		return !_children.isEmpty();
	}
	
	public boolean isShowIcon() {
		return _showIcon;
	}
	
	@Nonnull
	public ExpandStatus getExpandStatus() {
		return _expandStatus;
	}

	/**
	 * parentKey is null for a top-level link. Subclasses with extra identity, such as the entity
	 * link, override this method.
	 */
	@Nonnull
	public FrontendMenuLinkKey getKey(@Nullable FrontendMenuLinkKey parentKey) {
		return new FrontendMenuLinkKey(parentKey, getClass(), getKeyFields());
	}
	
	/**
	 * For each different menu link type with params please overwrite this method and return those parameters in a new list.
	 */
	@Nonnull
	protected abstract ImmutableList<?> getKeyFields();
	
	@Nonnull
	public abstract <R> R accept(@Nonnull Visitor<R> visitor);

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendMenuLinkDefinition.class)
			.add("children", _children)
			.add("expandStatus", _expandStatus)
			.add("showIcon", _showIcon)
			.toString();
	}
}
