package de.braretix.onx.container.business;

/**
 * Publishes released versions when their release date has come and archives expired ones; tests call the steps directly.
 */
public interface EntityVersionPublisherForTest {

    /**
     * Runs both steps once, publishing and archiving, so a test can trigger them directly.
     */
    void refresh();
}
