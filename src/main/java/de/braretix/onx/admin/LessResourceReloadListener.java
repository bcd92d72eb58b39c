package de.braretix.onx.admin;

/**
 * Told when the LESS resources (e.g. the customer's override styles) have to be read again.
 */
public interface LessResourceReloadListener {

    /**
     * Drops every cached web resource, so the next request builds it from the current sources.
     */
    void clearCachedResources();
}
