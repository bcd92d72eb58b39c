package de.braretix.test;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import javax.annotation.Nullable;

import org.springframework.context.ApplicationContext;

/**
 * Changes platform settings (the "config" back office settings, e.g. "Settings/Registration/terms acceptance
 * required") for the time of a test and restores them on {@link #close()}, so that the one application context of
 * the build stays as it was:
 * <pre>
 *   try (TestSettings settings = new TestSettings(_context).set("Settings/Registration/terms acceptance required", "true")) {
 *       ...
 *   }
 * </pre>
 */
public final class TestSettings implements AutoCloseable {

    private final SuperopertyContainer _container;
    private final Deque<Runnable> _restore = new ArrayDeque<>();

    public TestSettings(final ApplicationContext context) {
        _container = context.getBean(SuperopertyContainer.class);
    }

    /** Stores the value (null: back to the default value) of the setting. */
    public TestSettings set(final String path, @Nullable final String value) {
        // An unknown path throws NullPointerException here, before anything is recorded or
        // changed.
        final Property property = Objects.requireNonNull(_container.getProperty(path), "No setting " + path);
        // A setting that was not set is restored with null, its default.
        final String stored = property.isSet() ? property.getStringValue() : null;
        // close() pops in reverse order, so a path set twice gets back the value it had before the
        // first set.
        _restore.push(() -> property.setStringValue(stored));
        property.setStringValue(value);
        return this;
    }

    @Override
    public void close() {
        while (!_restore.isEmpty()) {
            _restore.pop().run();
        }
    }
}
