package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.converter.ListConverter;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * The names of the {@link TimeZone}s, the allowed values of the default time zone setting.
 */
public class TimeZoneListProvider implements ListConverter.ListProvider {

    @Override
    @Nonnull
    public List<String> getValues() {
        // Constant names in declaration order, so renaming or reordering a TimeZone constant
        // changes the allowed setting values.
        return Arrays.stream(TimeZone.values()).map(TimeZone::name).collect(Collectors.toList());
    }
}
