/*
 * Leaves the choice of database to a supplier that is asked on each call, so the driver can be
 * decided after construction.
 */
package com.ellebex.toro.mybatis.toolbox.result;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * {@link DAOSupport} taking the database from a supplier.
 */
public class DAOSupportImpl implements DAOSupport {

    private final Supplier<SupportedJdbcDriver> _driverSupplier;

    public DAOSupportImpl(@Nonnull final Supplier<SupportedJdbcDriver> driverSupplier) {
        _driverSupplier = driverSupplier;
    }

    @Override
    public SupportedJdbcDriver getJdbcDriver() {
        // The supplier's answer is not cached; each call asks it again.
        return _driverSupplier.get();
    }
}
