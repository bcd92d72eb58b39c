/*
 * Collects every constant of both field enums into one ordered immutable set; a field enum must be
 * added here to be part of VALUES.
 */
package de.braretix.onx.common.presentation.shared.config;

import com.google.common.collect.ImmutableSet;

public final class StartConfigurationFields {
    public static final ImmutableSet<StartConfigurationField<?>> VALUES = ImmutableSet
            .<StartConfigurationField<?>>builder()
            .add(OptionalEntityIdStartConfigurationField.values())
            .add(StringStartConfigurationField.values())
            .build();

    private StartConfigurationFields() {
        // private constructor to prevent instantiation of utility/constants-class
    }
}
