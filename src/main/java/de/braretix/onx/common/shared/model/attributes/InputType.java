package de.braretix.onx.common.shared.model.attributes;

/**
 * The kinds of input of a dynamic attribute, as named in the configuration file (INPUT.TYPE).
 */
public enum InputType {
    /**
     * Renaming a constant changes the INPUT.TYPE value that the configuration file must use.
     */
    TEXT_INPUT,
    TEXT_AREA,
    DROP_DOWN,
    PERSON_SUGGEST,
    NUMBER,
    SUM
}
