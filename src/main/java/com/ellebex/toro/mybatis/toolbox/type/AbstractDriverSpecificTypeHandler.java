package com.ellebex.toro.mybatis.toolbox.type;

import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.ibatis.type.BaseTypeHandler;

/**
 * Base of type handlers that map differently per database. The database is the one set by
 * {@link #setJdbcDriver} while the handler is created (during the build of the session factory).
 *
 * @param <T> the mapped Java type
 */
public abstract class AbstractDriverSpecificTypeHandler<T> extends BaseTypeHandler<T> {

    /**
     * Static and shared by all subclasses; volatile makes a value set on one thread visible to
     * constructors on another.
     */
    private static volatile SupportedJdbcDriver CURRENT_DRIVER;

    private final SupportedJdbcDriver _driver;

    protected AbstractDriverSpecificTypeHandler() {
        // Read once here; a later setJdbcDriver does not change handlers already created.
        _driver = CURRENT_DRIVER;
    }

    /**
     * Sets the database for the handlers created from now on (null after the build).
     */
    public static void setJdbcDriver(@Nullable final SupportedJdbcDriver driver) {
        CURRENT_DRIVER = driver;
    }

    /**
     * The database of this handler, null if it was created outside a session factory build.
     */
    @CheckForNull
    protected SupportedJdbcDriver getJdbcDriver() {
        return _driver;
    }
}
