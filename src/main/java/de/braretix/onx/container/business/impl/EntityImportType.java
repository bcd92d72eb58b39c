package de.braretix.onx.container.business.impl;

/**
 * How an imported entity version is stored: as the first version of a new entity or as a new
 * version of an existing one.
 */
public enum EntityImportType {

    /** The entity was created by the import; its initial version becomes version 1.0.0. */
    CREATE,

    /** The entity existed; the import adds a new major version. */
    UPDATE
}
