package de.braretix.onx.news;

/**
 * Calls the internal API of the news service.
 */
public interface NewsInternalApiConnector {

    /**
     * @return whether the news service answers
     */
    boolean isAvailable();

    /**
     * @return whether the news service runs the same version as this server (build numbers aside)
     */
    boolean hasSameJucoVersion();

    /**
     * Asks the news service to republish the permissions of all its channels and posts.
     */
    void republishAllPermissions();

    /**
     * Asks the news service to migrate the mentions in its posts.
     */
    void startMentionsMigration();
}
