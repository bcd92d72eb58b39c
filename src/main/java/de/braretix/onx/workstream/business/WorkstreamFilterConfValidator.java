/*
 * Runs over each entity type of a ConfFile and checks that type's workstream filter list. It
 * throws IllegalArgumentException at the first violation, naming the filter or the entity type, so
 * later entity types are not checked once one fails.
 */
package de.braretix.onx.workstream.business;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfFilePostValidator;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Checks the workstream filters of the configuration: the origins of a filter must name entity
 * types of the configuration (or be "ALL_ENTITIES"), and the default filter must be one of the
 * filters.
 */
public final class WorkstreamFilterConfValidator extends ConfFilePostValidator {

    /**
     * The single shared instance; the constructor is private and the class holds no per-file
     * state, so one instance serves every validation.
     */
    public static final WorkstreamFilterConfValidator INSTANCE = new WorkstreamFilterConfValidator();

    /** The origin that stands for the entities of all types. */
    private static final String ALL_ENTITIES = "ALL_ENTITIES";

    private WorkstreamFilterConfValidator() {
        // singleton
    }

    @Override
    public void validate(@Nonnull final ConfFile confFile) {
        final ImmutableSet<EntityType> entityTypes = confFile.getEntityTypes();
        // The allowed origins are the names of all entity types plus ALL_ENTITIES; for example,
        // types named A and B give {A, B, ALL_ENTITIES}.
        final ImmutableSet<String> allowedOrigins = FluentIterable.from(entityTypes).transform(EntityType.TO_NAME)
                .append(ALL_ENTITIES).toSet();
        for (final EntityType entityType : entityTypes) {
            // Each type's filter list is read through a path that holds only that entity type, so
            // every type is checked against its own filters.
            final WorkstreamFilterListModel filters = confFile.getConfigurationFor(Path.builder().add(entityType).build(),
                    OptionName.WORKSTREAM_FILTERS);
            // The default filter is looked up as a key of the filter map; if it is absent,
            // validation stops here with the type's name in the message.
            if (!filters.getFilters().containsKey(filters.getDefaultfilter())) {
                throw new IllegalArgumentException("The default workstream filter " + filters.getDefaultfilter().getId()
                        + " of " + entityType.getName() + " is not one of its filters");
            }
            for (final WorkstreamFilterModel filter : filters.getFilters().values()) {
                // Sets.difference gives the origins that are not allowed; for example, origins {A,
                // X} against {A, B, ALL_ENTITIES} leave {X}, and the exception lists them.
                final Set<String> unknown = Sets.difference(filter.getOrigins(), allowedOrigins);
                if (!unknown.isEmpty()) {
                    throw new IllegalArgumentException("The workstream filter " + filter.getId().getId() + " of "
                            + entityType.getName() + " has unknown origins " + unknown);
                }
            }
        }
    }
}
