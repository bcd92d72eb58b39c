/*
 * Pairs a license problem with a text description as an immutable value, serialized by Jackson
 * under the keys problem and description.
 */
package de.braretix.onx.license.business;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.license.shared.model.LicenseProblem;

public class LicenseDto {
    /**
     * The JSON keys come from these annotations, not from the underscored field names.
     */
    @JsonProperty("problem")
    private final LicenseProblem _problem;

    @JsonProperty("description")
    private final String _description;

    public LicenseDto(final LicenseProblem problem, final String description) {
        _problem = problem;
        _description = description;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
            .add("problem", _problem)
            .add("description", _description)
            .toString();
    }
}
