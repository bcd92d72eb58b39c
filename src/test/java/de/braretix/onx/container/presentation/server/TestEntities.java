package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.test.GwtRpc;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Creates entities the way the "create" dialog of the browser client does: EntityController.defaultNewEntity gives
 * the defaults of the type (privacy, components), the dialog changes them, EntityController.createEntity stores the
 * entity with the caller as its administrator.
 * <pre>
 *   EntityId group = new TestEntities(new GwtRpc(browser)).create(EntityType.GROUP, TestEntities.uniqueName("Group"));
 * </pre>
 */
public final class TestEntities {

    private final GwtRpc _rpc;

    public TestEntities(final GwtRpc rpc) {
        _rpc = rpc;
    }

    /** A name no other test uses. */
    public static String uniqueName(final String prefix) {
        // A random UUID after the prefix, e.g. "Group 3f2a…", so a test finds its own entity even
        // when entities of earlier runs share the prefix.
        return prefix + " " + UUID.randomUUID();
    }

    /** An entity with the defaults of its type; events start tomorrow. */
    public EntityId create(final EntityType type, final String name) throws Exception {
        // A consumer that changes nothing, so the entity is stored with the defaults as they are.
        return create(type, name, entity -> { });
    }

    /** An entity with the defaults of its type, the entity's data changed before it is stored. */
    public EntityId create(final EntityType type, final String name, final Consumer<DBEntity> changes) throws Exception {
        final DefaultEntityBaseData data = defaults(type, name);
        // Changes go to the entity inside data, so createEntity stores them. They run after
        // defaults(), so they may overwrite the name or the appointment times set there.
        changes.accept(data.getEntity());
        return _rpc.call(EntityController.class, "createEntity", data, null);
    }

    /**
     * An entity with the defaults of its type but the given privacy: who may see it (VISIBILITY), join it directly
     * (JOINING) and ask to join it (JOIN_REQUEST), as option names of the configuration, e.g. "LOGGED_IN"; the
     * forced options (members see their entity) apply anyway.
     */
    public EntityId create(final EntityType type, final String name, final Set<String> visibility,
            final Set<String> joinOption, final Set<String> joinRequestOption) throws Exception {
        final DefaultEntityBaseData defaults = defaults(type, name);
        // A new EntityBaseData that keeps the defaults but replaces the three option sets. The
        // roles, dynamic attributes and locale are carried over unchanged.
        final EntityBaseData data = new EntityBaseData(defaults.getEntity(), visibility, joinOption, joinRequestOption,
                defaults.getModifyTitleRoles(), defaults.getEntityEditRoles(), defaults.getDynamicAttributes(),
                defaults.getLocale());
        return _rpc.call(EntityController.class, "createEntity", data, null);
    }

    private DefaultEntityBaseData defaults(final EntityType type, final String name) throws Exception {
        final DefaultEntityBaseData data = _rpc.call(EntityController.class, "defaultNewEntity", null, type, name, null);
        final DBEntity entity = data.getEntity();
        // The name is set on the entity as well, whatever defaultNewEntity made of it.
        entity.setName(name);
        // Only appointments get times, and a start given by the defaults is kept. The start is 24
        // hours from now and the end 2 hours later: started at 10:00, the event runs from 10:00 to
        // 12:00 tomorrow.
        if (EntityType.APPOINTMENT.equals(type) && entity.getStartAt() == null) {
            final long tomorrow = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
            entity.setStartAt(new DateWithoutTimezone(tomorrow));
            entity.setEndAt(new DateWithoutTimezone(tomorrow + TimeUnit.HOURS.toMillis(2)));
        }
        return data;
    }

    /** No option selected: only the forced ones apply. */
    public static ImmutableSet<String> none() {
        // An empty set. As an option set it selects nothing.
        return ImmutableSet.of();
    }
}
