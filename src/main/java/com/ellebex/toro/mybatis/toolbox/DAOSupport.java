package com.ellebex.toro.mybatis.toolbox;

import javax.annotation.Nonnull;

/**
 * Information DAOs need about the database.
 */
public interface DAOSupport {

    /**
     * The database the application runs on.
     */
    @Nonnull
    SupportedJdbcDriver getJdbcDriver();
}
