package de.braretix.connect.api.account.model.register;

/**
 * Kind of a registration field, sent to the client so it can pick the matching input.
 */
public enum RegisterPersonFieldType {
	/**
	 * Renaming a constant changes the value the client receives.
	 */
	TEXT,
	EMAIL,
	PASSWORD,
	DATE,
	CHECKBOX,
	SINGLE_SELECT
}
