package de.braretix.onx.license.shared.model;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The result of the licence check for the client: the problems found and the licensed domains.
 */
public class LicenseClientModel implements IsSerializable {

    /**
     * Empty rather than null in instances made by the no-arg constructor.
     */
    private ImmutableSet<LicenseProblem> _problems = ImmutableSet.of();

    private String _domains;

    @Deprecated
    /* GWT only */
    public LicenseClientModel() {
    }

    /**
     * @param domains the licensed domains (wildcard list), null if the licence could not be loaded
     */
    public LicenseClientModel(@Nonnull final Set<LicenseProblem> problems, @Nullable final String domains) {
        // Copied, so later changes to the argument do not show; the copy keeps the iteration order
        // of the argument, so an EnumSet gives declaration order.
        _problems = ImmutableSet.copyOf(problems);
        _domains = domains;
    }

    /**
     * @return the problems, empty if the licence covers the installation
     */
    @Nonnull
    public ImmutableSet<LicenseProblem> getProblems() {
        return _problems;
    }

    @CheckForNull
    public String getDomains() {
        return _domains;
    }

    @Override
    public String toString() {
        return "LicenseClientModel[problems=" + _problems + ", domains=" + _domains + "]";
    }
}
