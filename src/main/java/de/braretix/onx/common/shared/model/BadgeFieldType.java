package de.braretix.onx.common.shared.model;

/**
 * How the values of a badge field are shown: as they are (VALUES) or as options of a selection whose
 * texts are translated (SELECT_VALUES).
 */
public enum BadgeFieldType {
    VALUES,
    /**
     * The stored values are option keys; the client shows their translated texts instead.
     */
    SELECT_VALUES
}
