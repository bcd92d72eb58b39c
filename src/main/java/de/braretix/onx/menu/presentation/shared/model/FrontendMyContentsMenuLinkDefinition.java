/*
 * Groups the current person's entities of one EntityType under a single link. The entity links
 * passed in are kept apart from the base children but merged back for readers. getChildren lists
 * them first, followed by anything set through setChildren. hasChildren is true if either list is
 * non-empty. Only the entity type enters the key, so the entity list does not change the link's
 * identity.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Special link to the set of contents of the current logged-in person for any entity type. 
 */
public class FrontendMyContentsMenuLinkDefinition extends FrontendMenuLinkDefinition {
	
	private static final long serialVersionUID = 1L;

	private EntityType _entityType; 

	private ImmutableList<FrontendEntityMenuLinkDefinition> _myEntityContents;

	/**
	 * Leaves the entity list null until deserialization fills it, so getChildren and hasChildren
	 * need it set first.
	 */
	@Deprecated
	public FrontendMyContentsMenuLinkDefinition() {
	}

	@ParametersAreNonnullByDefault
	public FrontendMyContentsMenuLinkDefinition(ExpandStatus expandStatus, EntityType entityType, ImmutableList<FrontendEntityMenuLinkDefinition> myEntityContents, boolean showIcon) {
		super(expandStatus, showIcon);
		_entityType = entityType;
		_myEntityContents = myEntityContents;
	}

	@Override
	public <R> R accept(Visitor<R> visitor) {
		return visitor.visitMyContentsLink(this);
	}

	@Nonnull
	public EntityType getEntityType() {
		return _entityType;
	}
	
	@Override
	public Iterable<FrontendMenuLinkDefinition> getChildren() {
		// For example, two entity links plus one child from setChildren iterate as entity, entity,
		// child. Iterables.concat returns a live view, not a copy.
		return Iterables.concat(_myEntityContents, super.getChildren());
	}

	@Override
	public boolean hasChildren() {
		return super.hasChildren() || !_myEntityContents.isEmpty();
	}
	
	@Override
	protected ImmutableList<?> getKeyFields() {
		return ImmutableList.of(_entityType);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendMyContentsMenuLinkDefinition.class)
			.add("super", super.toString())
			.add("entityType", _entityType)
			.add("myEntityContents", _myEntityContents)
			.toString();
	}
}
