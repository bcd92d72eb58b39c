/*
 * Maps each entity member role to an optional display name, using the entity-type-specific texts
 * from I18nMediator for the fixed roles. Dynamic roles carry their own name. Roles this visitor
 * does not override fall back to getDefault and yield an absent value, so callers can skip roles
 * that have no label.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link EntityMemberRole.DefaultVisitor} which returns optional names.
 */
public class EntityMemberRoleNameFunction extends EntityMemberRole.DefaultVisitor<Optional<String>> {

	/**
	 * The entity type whose constants supply the texts for every fixed role.
	 */
	private final EntityType _entityType;

	/**
	 * @param teaser
	 *            The type of the entity for which this function is called
	 */
	public EntityMemberRoleNameFunction(@Nonnull final EntityType teaser) {
		_entityType = teaser;
	}

	@Override
	public Optional<String> visitCoAdmin() {
		// The constants are looked up again on every visit rather than being cached in a field.
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).coAdmin());
	}

	@Override
	public Optional<String> visitAdmin() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).admin());
	}

	@Override
	public Optional<String> visitMember() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).member());
	}

	@Override
	public Optional<String> visitDynamicRole(final EntityMemberRole role) {
		// Dynamic roles return the name stored on the role itself, not a localized constant.
		return Optional.of(role.getName());
	}

	@Override
	public Optional<String> visitIsAttendingTheEvent() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).attendEvent());
	}

	@Override
	public Optional<String> visitIsNotAttendingTheEvent() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).dontAttendEvent());
	}

	@Override
	public Optional<String> visitIsMaybeAttendingTheEvent() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).maybeAttendEvent());
	}

	@Override
	public Optional<String> visitIsOnWaitinglistForEvent() {
		return Optional.of(I18nMediator.getEntityConstantsByEntityType(_entityType).onWaitinglistOfEvent());
	}

	@Override
	protected Optional<String> getDefault() {
		// Returned for any role without an override here, so callers get absent instead of null.
		return Optional.absent();
	}

}
