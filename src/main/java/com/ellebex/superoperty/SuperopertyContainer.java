/*
 * Keeps one Property per path and a snapshot map of the values stored in the superoperty table,
 * which every property is seeded from and kept in line with. defineFinalProperty builds the
 * converter by reflection and takes the property's stored value from the snapshot, which is read
 * lazily on first use. store writes one change to the table and swaps in a copied snapshot; reload
 * replaces the snapshot from the table and pushes each path's value to its property, which tells
 * its listeners. afterPropertiesSet reads the snapshot and starts a daemon thread that runs reload
 * at a fixed delay, and destroy stops that thread.
 */
package com.ellebex.superoperty;

import com.ellebex.superoperty.converter.Converter;
import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds the settings ({@link Property properties}) of the application. The values that differ from
 * the defaults are stored in the database table {@code superoperty} (path, property_value); they
 * are read again every {@value #RELOAD_SECONDS} seconds, so a change made on another node is seen
 * and its listeners are told.
 */
@ParametersAreNonnullByDefault
public class SuperopertyContainer implements InitializingBean, DisposableBean {

    private static final Logger LOG = LoggerFactory.getLogger(SuperopertyContainer.class);
    /**
     * Used both as the first delay and as the pause between the end of one reload and the start of
     * the next.
     */
    static final long RELOAD_SECONDS = 30;

    private final JdbcTemplate _jdbcTemplate;
    /**
     * Keyed by path; putIfAbsent in defineFinalProperty lets only one definition of a path win,
     * also across threads.
     */
    private final ConcurrentMap<String, Property> _properties = new ConcurrentHashMap<>();
    /**
     * Snapshot of path to stored value, null until first read; it is always replaced by a new map
     * and never changed in place, so readers need no lock.
     */
    private volatile Map<String, String> _storedValues;
    /**
     * Set only by afterPropertiesSet and null before that, which destroy checks for.
     */
    private ScheduledExecutorService _reloader;

    public SuperopertyContainer(final DataSource dataSource) {
        _jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * Defines a property; a path can be defined only once.
     *
     * @param converterClass creates the converter, with {@code converterArgument} as constructor
     *            argument if given
     * @param defaultValue the value used while none is stored
     */
    @Nonnull
    public Property defineFinalProperty(final String path, final Class<? extends Converter> converterClass,
            @Nullable final String converterArgument, final String description, @Nullable final String defaultValue) {
        // The converter is created and the stored value looked up before the path is checked, so a
        // duplicate definition does both before it fails.
        final Property property = new Property(this, path, createConverter(converterClass, converterArgument),
                description, defaultValue, storedValues().get(path));
        if (_properties.putIfAbsent(path, property) != null) {
            throw new IllegalStateException("Property " + path + " is already defined.");
        }
        return property;
    }

    @Nonnull
    private static Converter createConverter(final Class<? extends Converter> converterClass,
            @Nullable final String converterArgument) {
        try {
            // A null argument picks the no-argument constructor, otherwise a constructor taking
            // one String, such as EnumConverter with an enum class name.
            return converterArgument == null ? converterClass.getDeclaredConstructor().newInstance()
                    : converterClass.getDeclaredConstructor(String.class).newInstance(converterArgument);
        } catch (final ReflectiveOperationException e) {
            // Covers a missing constructor, an abstract class and a constructor that throws; in
            // the last case the InvocationTargetException, carrying for example EnumConverter's
            // own IllegalArgumentException, becomes the cause.
            throw new IllegalArgumentException("Cannot create converter " + converterClass.getName(), e);
        }
    }

    /**
     * All properties, ordered by path.
     */
    @Nonnull
    public ImmutableList<Property> getProperties() {
        // Builds a new sorted list on each call; properties defined later are not in a list
        // already returned.
        return _properties.values().stream().sorted(Comparator.comparing(Property::getPath))
                .collect(ImmutableList.toImmutableList());
    }

    @CheckForNull
    public Property getProperty(final String path) {
        return _properties.get(path);
    }

    @Nonnull
    private Map<String, String> storedValues() {
        // Double-checked locking on the volatile field, so concurrent first callers read the table
        // once and later callers take no lock.
        if (_storedValues == null) {
            synchronized (this) {
                if (_storedValues == null) {
                    _storedValues = readStoredValues();
                }
            }
        }
        return _storedValues;
    }

    @Nonnull
    private Map<String, String> readStoredValues() {
        final Map<String, String> values = new HashMap<>();
        // Rows go into a plain HashMap; if the table held a path twice, the later row wins.
        _jdbcTemplate.query("SELECT path, property_value FROM superoperty",
                rs -> {
                    values.put(rs.getString(1), rs.getString(2));
                });
        return values;
    }

    /**
     * Stores the value of a path; null removes the stored value.
     */
    synchronized void store(final String path, @Nullable final String value) {
        // The method is synchronized, so two stores run one after the other and neither copies a
        // snapshot that lacks the other's change.
        if (value == null) {
            _jdbcTemplate.update("DELETE FROM superoperty WHERE path = ?", path);
        } else if (_jdbcTemplate.update("UPDATE superoperty SET property_value = ? WHERE path = ?", value, path) == 0) {
            _jdbcTemplate.update("INSERT INTO superoperty (path, property_value) VALUES (?, ?)", path, value);
        }
        // The snapshot is copied and then replaced rather than edited, so a reader holding the old
        // map still sees a whole one.
        final Map<String, String> values = new HashMap<>(storedValues());
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
        _storedValues = values;
    }

    /**
     * Reads the stored values again and updates the properties.
     */
    public void reload() {
        // The snapshot is swapped before any listener runs, so a property defined from inside a
        // listener is seeded with the new values.
        final Map<String, String> values = readStoredValues();
        _storedValues = values;
        for (final Property property : _properties.values()) {
            // A path missing from the table gives null, so the property falls back to its default,
            // and its listeners hear of it only if the effective string differs.
            property.updateStoredValue(values.get(property.getPath()));
        }
    }

    @Override
    public void afterPropertiesSet() {
        // Forces the first read if no definition has done it yet, so a failing read stops
        // start-up.
        storedValues();
        _reloader = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "SuperopertyReloader");
            // A daemon thread does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        });
        _reloader.scheduleWithFixedDelay(() -> {
            try {
                // Exceptions are caught because a scheduled task that throws is not run again.
                reload();
            } catch (final RuntimeException e) {
                LOG.error("Could not reload the settings", e);
            }
        }, RELOAD_SECONDS, RELOAD_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void destroy() {
        if (_reloader != null) {
            // shutdownNow interrupts a reload that is running and cancels the next one.
            _reloader.shutdownNow();
        }
    }
}
