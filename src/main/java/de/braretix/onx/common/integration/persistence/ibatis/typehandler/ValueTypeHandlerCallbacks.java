package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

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
import de.braretix.onx.notifications.business.NotificationAttribute;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

import org.joda.time.DateTime;

/**
 * The iBATIS type handlers of the project's values, registered by javaType in sql-map-config.xml.
 */
public final class ValueTypeHandlerCallbacks {

    /**
     * One shared mapper, used only to read and write, never reconfigured. Jackson allows
     * concurrent use of a mapper in that state.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Only a holder for the nested callbacks, so it has no instances.
     */
    private ValueTypeHandlerCallbacks() {
    }

    /** Any item id in its string form "TYPE,id". */
    public static final class ItemIdCallback extends StringTypeHandlerCallback<ItemId> {
        public ItemIdCallback() {
            // The stored text is what asString writes, and parse must accept it back.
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
            // Writing uses toString, so AppId's toString must give the form parse reads.
            super(AppId::parse, AppId::toString);
        }
    }

    /** An entity type by its name. */
    public static final class EntityTypeCallback extends StringTypeHandlerCallback<EntityType> {
        public EntityTypeCallback() {
            // The stored text is the constant name. Renaming a constant changes how existing rows
            // are read, and an unknown name throws IllegalArgumentException.
            super(EntityType::valueOf, EntityType::name);
        }
    }

    /** An entity member role by its name. */
    public static final class EntityMemberRoleCallback extends StringTypeHandlerCallback<EntityMemberRole> {
        public EntityMemberRoleCallback() {
            // Reading uses valueOf and writing uses getName, so both must give the same text for
            // each role.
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
            // Reading uses valueOf and writing uses getName, so both must give the same text for
            // each role.
            super(PersonRole::valueOf, PersonRole::getName);
        }
    }

    /** A time zone by its id, e.g. "Europe/Berlin". */
    public static final class TimeZoneCallback extends StringTypeHandlerCallback<TimeZone> {
        public TimeZoneCallback() {
            // TimeZone.getTimeZone returns GMT for an unknown id instead of failing. A bad stored
            // id is read as GMT.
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
            // The read DateTime gets joda's default zone. Only the instant is stored, not the
            // zone.
            super(DateTime::new, DateTime::getMillis);
        }
    }

    /** An instant as TIMESTAMP. */
    public static final class InstantCallback extends TimestampTypeHandlerCallback<Instant> {
        public InstantCallback() {
            // Timestamp.toInstant keeps nanoseconds, but writing uses toEpochMilli. An instant
            // with 123456789 nanos is stored as 123 ms.
            super(Date::toInstant, Instant::toEpochMilli);
        }
    }

    /** A date without time zone as TIMESTAMP. */
    public static final class DateWithoutTimezoneCallback extends TimestampTypeHandlerCallback<DateWithoutTimezone> {
        public DateWithoutTimezoneCallback() {
            super(DateWithoutTimezone::new, DateWithoutTimezone::getTime);
        }
    }

    /**
     * The attributes of a notification as a JSON object of attribute names and values; attributes this
     * version does not know are left out.
     */
    public static final class NotificationAttributesCallback extends StringTypeHandlerCallback<Map<NotificationAttribute, String>> {
        public NotificationAttributesCallback() {
            super(NotificationAttributesCallback::parse, NotificationAttributesCallback::format);
        }

        /**
         * Duplicate JSON keys collapse in the LinkedHashMap, and each name matches at most one
         * constant. The builder therefore never gets a key twice, which it would reject.
         */
        private static Map<NotificationAttribute, String> parse(final String json) {
            try {
                final ImmutableMap.Builder<NotificationAttribute, String> result = ImmutableMap.builder();
                for (final Map.Entry<String, String> e : JSON.readValue(json, new TypeReference<LinkedHashMap<String, String>>() {
                }).entrySet()) {
                    for (final NotificationAttribute attribute : NotificationAttribute.values()) {
                        // Keys that name no constant are dropped, and so are keys with a JSON null
                        // value.
                        if (attribute.name().equals(e.getKey()) && e.getValue() != null) {
                            result.put(attribute, e.getValue());
                        }
                    }
                }
                // The ImmutableMap keeps the order of the keys in the JSON.
                return result.build();
            } catch (final JsonProcessingException e) {
                throw new IllegalArgumentException("Invalid notification attributes: " + json, e);
            }
        }

        private static String format(final Map<NotificationAttribute, String> attributes) {
            final Map<String, String> values = new LinkedHashMap<>();
            // Keys are written by constant name, the same form parse matches on.
            attributes.forEach((k, v) -> values.put(k.name(), v));
            try {
                return JSON.writeValueAsString(values);
            } catch (final JsonProcessingException e) {
                throw new IllegalArgumentException("Cannot write notification attributes", e);
            }
        }
    }

    /**
     * A collection of strings as a JSON array, for statements that expand it in SQL (json_array_elements_text).
     */
    public static final class StringCollectionJsonCallback extends StringTypeHandlerCallback<Collection<String>> {
        public StringCollectionJsonCallback() {
            super(StringCollectionJsonCallback::parse, StringCollectionJsonCallback::format);
        }

        private static Collection<String> parse(final String json) {
            try {
                // ImmutableList.copyOf rejects null elements. An array holding null fails with
                // NullPointerException, not IllegalArgumentException.
                return ImmutableList.copyOf(JSON.readValue(json, String[].class));
            } catch (final JsonProcessingException e) {
                throw new IllegalArgumentException("Invalid JSON array: " + json, e);
            }
        }

        private static String format(final Collection<String> values) {
            try {
                // Order is kept. A list of "a" and "b" is written as ["a","b"].
                return JSON.writeValueAsString(values);
            } catch (final JsonProcessingException e) {
                throw new IllegalArgumentException("Cannot write a JSON array", e);
            }
        }
    }
}
