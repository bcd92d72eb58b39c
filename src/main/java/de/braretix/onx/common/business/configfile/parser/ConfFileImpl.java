/*
 * Immutable object answering configuration queries, with all fields set once in the constructor.
 * Each per-path query asks a `PathMatcher` and substitutes a neutral value when nothing matches:
 * FALSE for actions, `ConfOptionsFor.EMPTY` for options, and an empty multimap for components.
 * Configuration values are searched across every matching block, falling back to the option's
 * default. The remaining getters return the stored sets and multimap as they are.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link ConfFile} built by {@link ConfFileNode#checkAndAnalyze(boolean)}: answers every question by
 * the most specific matching entry of its path matchers.
 */
@ParametersAreNonnullByDefault
public final class ConfFileImpl implements ConfFile {

    /**
     * Maps a path to the condition on the user's authorities under which the action is allowed.
     */
    private final PathMatcher<BoolExpr, ImmutableBoolContext> _actions;

    private final PathMatcher<ConfOptionsFor, ImmutableBoolContext> _optionsFor;

    /**
     * For each page path, the component types per position, in list order.
     */
    private final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> _componentPositions;

    private final PathMatcher<ConfigurationFor, ImmutableBoolContext> _configurationFor;

    private final ImmutableSet<EntityType> _entityTypes;

    /**
     * Every value of each option from all CONFIGURATION blocks, keyed by option name.
     */
    private final ImmutableListMultimap<OptionName<?>, Object> _allConfigurations;

    private final ImmutableSet<PersonRole> _personRoles;

    private final ImmutableSet<PersonRole> _hiddenPersonRoles;

    private final ImmutableSet<NameAndParam> _allAuthorities;

    public ConfFileImpl(final PathMatcher<BoolExpr, ImmutableBoolContext> actions,
            final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor,
            final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions,
            final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor, final ImmutableSet<EntityType> entityTypes,
            final ImmutableListMultimap<OptionName<?>, Object> allConfigurations, final ImmutableSet<PersonRole> personRoles,
            final ImmutableSet<PersonRole> hiddenPersonRoles, final ImmutableSet<NameAndParam> allAuthorities) {
        _actions = actions;
        _optionsFor = optionsFor;
        _componentPositions = componentPositions;
        _configurationFor = configurationFor;
        _entityTypes = entityTypes;
        _allConfigurations = allConfigurations;
        _personRoles = personRoles;
        _hiddenPersonRoles = hiddenPersonRoles;
        _allAuthorities = allAuthorities;
    }

    @Nonnull
    @Override
    public BoolExpr getAction(final Path path) {
        // An action that no entry covers gets FALSE, so its condition never holds.
        final BoolExpr result = _actions.get(path);
        return result != null ? result : BoolExpr.FALSE;
    }

    @Nonnull
    @Override
    public ConfOptionsFor getConfOption(final Path path) {
        // Paths without an OPTIONS entry share the one `EMPTY` instance instead of getting null.
        final ConfOptionsFor result = _optionsFor.get(path);
        return result != null ? result : ConfOptionsFor.EMPTY;
    }

    @Nonnull
    @Override
    public ImmutableListMultimap<ComponentPosition, ConfComponentType> getComponentPosition(final Path path) {
        // Paths without a COMPONENTS entry get an empty multimap, so callers can iterate without a
        // null check.
        final ImmutableListMultimap<ComponentPosition, ConfComponentType> result = _componentPositions.get(path);
        return result != null ? result : ImmutableListMultimap.<ComponentPosition, ConfComponentType> of();
    }

    @Nonnull
    @Override
    public <T> T getConfigurationFor(final Path path, final OptionName<T> optionName) {
        // the blocks come most specific first; the first one that sets the option wins
        for (final ConfigurationFor configurationFor : _configurationFor.getAll(path)) {
            // A null value means this block does not set the option, so the search moves on to the
            // next block. When no block sets it, or none matches, the option's default value is
            // returned.
            final T value = configurationFor.getOption(optionName);
            if (value != null) {
                return value;
            }
        }
        return optionName.getDefaultValue();
    }

    /**
     * `ImmutableListMultimap.get` returns an empty list for an option that appears nowhere.
     */
    @Nonnull
    @Override
    @SuppressWarnings("unchecked")
    public <T> ImmutableList<T> getAllConfigurations(final OptionName<T> optionName) {
        // the values were stored by the type converter of the same option
        return (ImmutableList<T>) (ImmutableList<?>) _allConfigurations.get(optionName);
    }

    @Nonnull
    @Override
    public ImmutableSet<EntityType> getEntityTypes() {
        return _entityTypes;
    }

    @Nonnull
    @Override
    public ImmutableSet<PersonRole> getAllPersonRoles() {
        return _personRoles;
    }

    @Nonnull
    @Override
    public ImmutableSet<PersonRole> getHiddenPersonRoles() {
        return _hiddenPersonRoles;
    }

    @Nonnull
    @Override
    public ImmutableSet<NameAndParam> getAllAuthorities() {
        return _allAuthorities;
    }
}
