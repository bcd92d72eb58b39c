package de.braretix.onx.common.shared.model;

/**
 * Marks the enums of reasons why an input was rejected; the API sends their names.
 */
public interface Reason {

    /**
     * @return the name of the reason
     */
    String name();
}
