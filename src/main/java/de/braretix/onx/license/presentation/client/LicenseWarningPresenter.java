/*
 * Decides which license problems to show. It copies the problems reported in the model and adds a
 * domain mismatch found by testing the page's host name. It logs the result and asks the factory
 * for a warning view only when the set is not empty.
 */
package de.braretix.onx.license.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.Sets;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Window;

import de.braretix.onx.common.shared.util.RegExUtil;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseProblem;

import java.util.Set;

import javax.annotation.Nonnull;

public class LicenseWarningPresenter {
    private final LicenseClientFactory _licenseClientFactory;
    
    public LicenseWarningPresenter(final @Nonnull LicenseClientFactory licenseClientFactory) {
        super();
        _licenseClientFactory = licenseClientFactory;
    }
    
    public void check(final @Nonnull LicenseClientModel license) {
        // Copied into a mutable EnumSet so NO_DOMAIN_MATCH can be added without changing the
        // model's own set.
        final Set<LicenseProblem> problems = Sets.newEnumSet(license.getProblems(), LicenseProblem.class);
        final String domains = license.getDomains();
        // The domain test is skipped when loading failed or no domain list was given, so a null
        // domains value never adds NO_DOMAIN_MATCH.
        if (!problems.contains(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY) && domains != null) {
            final String usedDomain = Window.Location.getHostName();
            // The "i" flag makes the host-name match case-insensitive.
            final RegExp domainPattern = RegExp.compile(RegExUtil.wildcardsListToRegExString(domains), "i");
            if (!domainPattern.test(usedDomain)) {
                problems.add(LicenseProblem.NO_DOMAIN_MATCH);
            }
        }
        LoggingUtil.info(this, "License Problems: " + problems);
        
        if (!problems.isEmpty()) {
            _licenseClientFactory.getLicenseWarningView().show(problems);
        }
    }
}
