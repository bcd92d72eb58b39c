/*
 * Shows a given set of license problems to the user as a warning.
 */
package de.braretix.onx.license.presentation.client.ui;

import de.braretix.onx.license.shared.model.LicenseProblem;

import java.util.Set;

public interface LicenseWarningView {
    public void show(Set<LicenseProblem> problems);
}
