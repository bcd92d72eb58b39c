package de.braretix.onx.migration.business.mapper.commands;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;

import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the birthday visibility of the imported person from the name of a {@link BirthdayVisibility}
 * (case-insensitive); empty values and unknown names leave the visibility unchanged.
 */
@ParametersAreNonnullByDefault
public class BirthdayVisibilityCommand extends DBPersonImportCommand {

    private static final Logger LOG = LoggerFactory.getLogger(BirthdayVisibilityCommand.class);

    @Override
    protected void setValue(final DBPerson person, final List<Object> values, final ParameterAccessor parameterAccess) {
        final String value = SetCommands.getSingleString(values);
        // An empty value keeps the current visibility, since a person always has one.
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        try {
            // After upper-casing only all-upper-case constant names can match. Locale.ROOT keeps
            // the result independent of the server's default locale. An unknown name is logged and
            // changes nothing.
            person.setBirthdayVisibility(BirthdayVisibility.valueOf(value.trim().toUpperCase(Locale.ROOT)));
        } catch (final IllegalArgumentException e) {
            LOG.error("Unknown birthday visibility " + value, e);
        }
    }
}
