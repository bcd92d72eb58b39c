package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * The analyzed configuration file: who may do which action where, which options an administrator may
 * choose, where components are placed and the settings of each place.
 */
public interface ConfFile {

    /**
     * @param path the place and, as its last element, the action
     * @return the expression over authorities that allows the action; {@link BoolExpr#FALSE} if the
     *         configuration does not mention the action at this place
     */
    @Nonnull
    BoolExpr getAction(@Nonnull Path path);

    /**
     * @return the options configured for the place, {@link ConfOptionsFor#EMPTY} if there are none
     */
    @Nonnull
    ConfOptionsFor getConfOption(@Nonnull Path path);

    /**
     * @return the components of the place by their position, empty if none are configured
     */
    @Nonnull
    ImmutableListMultimap<ComponentPosition, ConfComponentType> getComponentPosition(@Nonnull Path path);

    /**
     * @return the value of the setting in the most specific configuration block of the place that sets
     *         it, else the default value of the setting
     */
    @Nonnull
    <T> T getConfigurationFor(@Nonnull Path path, @Nonnull OptionName<T> optionName);

    /**
     * @return the values of the setting in all configuration blocks, whatever their place
     */
    @Nonnull
    <T> ImmutableList<T> getAllConfigurations(@Nonnull OptionName<T> optionName);

    /**
     * @return the configured entity types, in the order of the configuration file
     */
    @Nonnull
    ImmutableSet<EntityType> getEntityTypes();

    /**
     * @return all configured person roles
     */
    @Nonnull
    ImmutableSet<PersonRole> getAllPersonRoles();

    /**
     * @return the configured person roles that are hidden from the users
     */
    @Nonnull
    ImmutableSet<PersonRole> getHiddenPersonRoles();

    /**
     * @return every authority that the actions and options of the configuration use
     */
    @Nonnull
    ImmutableSet<NameAndParam> getAllAuthorities();
}
