package com.ellebex.toro.account.shared.model.settings;

/**
 * How much of a person's birthday others may see.
 */
public enum BirthdayVisibility {
    /** the birthday is not shown */
    NONE,
    /** day and month are shown, the year is not */
    DAY_AND_MONTH,
    /** the full date is shown */
    FULL
}
