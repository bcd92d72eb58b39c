/*
 * Builds one SetCommand per importable entity field, keyed by field name, and hands them out
 * through getCommand. Each command converts the imported values of its field and writes the result
 * into the model's entity, or into the model itself for the admin id. A time zone, admin id or
 * date that cannot be converted is logged and does not stop the import.
 */
package de.braretix.onx.migration.business.mapper;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommands;
import de.braretix.onx.migration.shared.server.model.EntityImportModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The set commands of the importable entity fields ("entity.name", "entity.location",
 * "entity.startAt", "entity.endAt" (date or "yyyy-MM-dd"), "entity.timeZone" and "entity.adminId"
 * (internal person id)).
 *
 * @param <T> type of the external id
 */
@ParametersAreNonnullByDefault
public class EntityFieldsMapper<T> {

    private static final Logger LOG = LoggerFactory.getLogger(EntityFieldsMapper.class);

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, SetCommand<EntityImportModel<T>>> _commandMap = new HashMap<>();

    public EntityFieldsMapper() {
        // Name, location, start and end are written even when the value is missing, so an empty
        // value list sets them to null.
        _commandMap.put("entity.name",
                (model, values, access) -> model.getEntity().setName(SetCommands.getSingleString(values)));
        _commandMap.put("entity.location",
                (model, values, access) -> model.getEntity().setLocation(SetCommands.getSingleString(values)));
        // Takes the raw first value, not its string form, so a Date from the source is used as it
        // is.
        _commandMap.put("entity.startAt",
                (model, values, access) -> model.getEntity().setStartAt(toDate(Iterables.getFirst(values, null))));
        _commandMap.put("entity.endAt",
                (model, values, access) -> model.getEntity().setEndAt(toDate(Iterables.getFirst(values, null))));
        _commandMap.put("entity.timeZone", (model, values, access) -> {
            final String value = SetCommands.getSingleString(values);
            if (value != null) {
                try {
                    // The value is trimmed first; a string that TimeZone.valueOf rejects is logged
                    // and the time zone is not set.
                    model.getEntity().setTimeZone(TimeZone.valueOf(value.trim()));
                } catch (final IllegalArgumentException e) {
                    LOG.error("Unknown time zone " + value, e);
                }
            }
        });
        _commandMap.put("entity.adminId", (model, values, access) -> {
            final String value = SetCommands.getSingleString(values);
            if (value != null) {
                try {
                    // For example " 42 " becomes person id 42, while "abc" or a number outside the
                    // long range is logged and the admin id is left as it was.
                    model.setAdminId(new PersonId(Long.parseLong(value.trim())));
                } catch (final NumberFormatException e) {
                    LOG.error("Invalid admin id " + value, e);
                }
            }
        });
    }

    /**
     * The command of a field, or null if the field cannot be imported.
     */
    @CheckForNull
    public <M extends EntityImportModel<T>> SetCommand<M> getCommand(final String entityField) {
        final SetCommand<EntityImportModel<T>> command = _commandMap.get(entityField);
        // The stored command accepts any EntityImportModel<T>, but a
        // SetCommand<EntityImportModel<T>> is not a SetCommand<M>, so its set method is wrapped in
        // a lambda typed for M.
        return command == null ? null : command::set;
    }

    @CheckForNull
    private static DateWithoutTimezone toDate(@Nullable final Object value) {
        if (value instanceof Date) {
            return new DateWithoutTimezone((Date) value);
        }
        if (value != null) {
            try {
                // A new lenient SimpleDateFormat is made on each call. A day 30 of February rolls
                // over into March, and text after the date, such as a time, is ignored. Text that
                // cannot be parsed is logged and gives null.
                return new DateWithoutTimezone(new SimpleDateFormat("yyyy-MM-dd").parse(value.toString()));
            } catch (final ParseException e) {
                LOG.error("Could not parse date " + value, e);
            }
        }
        return null;
    }
}
