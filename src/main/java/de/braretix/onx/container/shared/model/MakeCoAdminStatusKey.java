package de.braretix.onx.container.shared.model;

/**
 * What happened to one person when persons were made co-administrators; the results are counted
 * per key.
 */
public enum MakeCoAdminStatusKey {

    /** The person became co-administrator. */
    STATUS_CHANGED,

    /** The person was administrator or co-administrator already. */
    WAS_ADMIN_OR_COADMIN
}
