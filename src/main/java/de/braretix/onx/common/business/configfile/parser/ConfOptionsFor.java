package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry of the OPTIONS of the configuration file: the options offered for the setting at the end of
 * the path (e.g. whom the reading of an entity type can be opened for).
 */
public final class ConfOptionsFor extends ConfStatement {

    /**
     * Options without path and options, for settings the file does not configure.
     */
    public static final ConfOptionsFor EMPTY = new ConfOptionsFor(null, ImmutableList.<ConfPathElement>of());

    /**
     * A null block contributes no options, so the function can flatten lists that contain null.
     */
    public static final Function<ConfOptionsFor, Iterable<ConfOption>> GET_CONF_OPTIONS = new Function<ConfOptionsFor, Iterable<ConfOption>>() {
        @Override
        public Iterable<ConfOption> apply(@Nullable final ConfOptionsFor input) {
            return input == null ? ImmutableList.<ConfOption>of() : input.getOptions().values();
        }
    };

    private final ImmutableList<ConfPathElement> _path;

    /**
     * Keeps the order of the file, which getOptions, getOptionNames and getOptionNamesFiltered
     * preserve.
     */
    private final Map<String, ConfOption> _options = new LinkedHashMap<>();

    public ConfOptionsFor(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<ConfPathElement> path) {
        super(pos);
        _path = path;
    }

    @Nonnull
    public ImmutableList<ConfPathElement> getPath() {
        return _path;
    }

    /**
     * @throws LoadConfigFileException if the entry already has an option of the name
     */
    public void addOption(@Nonnull final ConfOption option) {
        // The check runs after put, so when this throws the map already holds the later option.
        if (_options.put(option.getName(), option) != null) {
            throw new LoadConfigFileException(option.getPos(), "The option '" + option.getName() + "' is already set in this block");
        }
    }

    /**
     * @return the options by name, in the order of the file
     */
    @Nonnull
    public ImmutableMap<String, ConfOption> getOptions() {
        // A copy, so later addOption calls do not show in a map returned earlier.
        return ImmutableMap.copyOf(_options);
    }

    /**
     * @return the names of all options, in the order of the file
     */
    @Nonnull
    public ImmutableSet<String> getOptionNames() {
        return ImmutableSet.copyOf(_options.keySet());
    }

    /**
     * @return the names of the options that fulfill the predicate
     */
    @Nonnull
    public ImmutableSet<String> getOptionNamesFiltered(@Nonnull final Predicate<? super ConfOption> predicate) {
        // toSet keeps the order of the file.
        return FluentIterable.from(_options.values()).filter(predicate::apply).transform(ConfOption::getName).toSet();
    }

    @Override
    public void addTo(final ConfFileNode n) {
        // Files the block under the options of the node.
        n.addOption(this);
    }

    @Override
    public String toString() {
        return "ConfOptionsFor(" + getPos() + ", " + _path + ") = " + _options.values();
    }
}
