/*
 * Walks the configured list once, remembering every dynamic attribute id already seen, and stops
 * with an OptionTypeException at the first repeated id, carrying the config file position; an
 * empty list passes.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the dynamic attributes configured for an entity type: each id may be used once.
 */
public final class EntityDynamicAttributeConfigValidator implements OptionValidator<ImmutableList<DynamicAttributeConfig>> {

    /**
     * Single shared instance, which works because the id set is local to each validate call and
     * the class keeps no state between calls.
     */
    public static final EntityDynamicAttributeConfigValidator INSTANCE = new EntityDynamicAttributeConfigValidator();

    private EntityDynamicAttributeConfigValidator() {
        // see INSTANCE
    }

    @Override
    public void validate(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<DynamicAttributeConfig> value)
            throws OptionTypeException {
        // Set.add returns false for an id already present; for ids [a, b, a], a and b are added,
        // then the second a fails and the error names a.
        final Set<DynamicAttributeId> ids = new HashSet<>();
        for (final DynamicAttributeConfig config : value) {
            if (!ids.add(config.getId())) {
                throw new OptionTypeException(pos, "The dynamic attribute " + config.getId() + " is configured more than once");
            }
        }
    }
}
