package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

import org.joda.time.DateTime;

/**
 * The iBATIS type handlers of the project's values, registered by javaType in sql-map-config.xml.
 */
public final class ValueTypeHandlerCallbacks {

    private ValueTypeHandlerCallbacks() {
    }

    /** Any item id in its string form "TYPE,id". */
    public static final class ItemIdCallback extends StringTypeHandlerCallback<ItemId> {
        public ItemIdCallback() {
            super(ItemId::parse, ItemId::asString);
        }
    }

    /** A global id in its string form "TYPE,id". */
    public static final class GlobalIdCallback extends StringTypeHandlerCallback<GlobalId> {
        public GlobalIdCallback() {
            super(GlobalId::parse, (final GlobalId id) -> id.asString());
        }
    }

    /** An app id in its string form "APP,id". */
    public static final class AppIdCallback extends StringTypeHandlerCallback<AppId> {
        public AppIdCallback() {
            super(AppId::parse, AppId::toString);
        }
    }

    /** An entity type by its name. */
    public static final class EntityTypeCallback extends StringTypeHandlerCallback<EntityType> {
        public EntityTypeCallback() {
            super(EntityType::valueOf, EntityType::name);
        }
    }

    /** An entity member role by its name. */
    public static final class EntityMemberRoleCallback extends StringTypeHandlerCallback<EntityMemberRole> {
        public EntityMemberRoleCallback() {
            super(EntityMemberRole::valueOf, EntityMemberRole::getName);
        }
    }

    /** A tab of the entity view by its name. */
    public static final class EntityTabCallback extends StringTypeHandlerCallback<EntityTab> {
        public EntityTabCallback() {
            super(EntityTabUtils::fromName, EntityTab::getName);
        }
    }

    /** A component type in its SQL form (see {@link ComponentType#getSqlString()}). */
    public static final class ComponentTypeCallback extends StringTypeHandlerCallback<ComponentType> {
        public ComponentTypeCallback() {
            super(ComponentTypes::fromSqlString, ComponentType::getSqlString);
        }
    }

    /** A person role by its name. */
    public static final class PersonRoleCallback extends StringTypeHandlerCallback<PersonRole> {
        public PersonRoleCallback() {
            super(PersonRole::valueOf, PersonRole::getName);
        }
    }

    /** A time zone by its id, e.g. "Europe/Berlin". */
    public static final class TimeZoneCallback extends StringTypeHandlerCallback<TimeZone> {
        public TimeZoneCallback() {
            super(TimeZone::getTimeZone, TimeZone::getID);
        }
    }

    /** A plain UUID. */
    public static final class UuidCallback extends UuidTypeHandlerCallback<UUID> {
        public UuidCallback() {
            super(Function.identity(), Function.identity());
        }
    }

    /** A joda date time as TIMESTAMP. */
    public static final class DateTimeCallback extends TimestampTypeHandlerCallback<DateTime> {
        public DateTimeCallback() {
            super(DateTime::new, DateTime::getMillis);
        }
    }

    /** An instant as TIMESTAMP. */
    public static final class InstantCallback extends TimestampTypeHandlerCallback<Instant> {
        public InstantCallback() {
            super(Date::toInstant, Instant::toEpochMilli);
        }
    }

    /** A date without time zone as TIMESTAMP. */
    public static final class DateWithoutTimezoneCallback extends TimestampTypeHandlerCallback<DateWithoutTimezone> {
        public DateWithoutTimezoneCallback() {
            super(DateWithoutTimezone::new, DateWithoutTimezone::getTime);
        }
    }
}
