package de.braretix.onx.wiki.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Connects to the internal API of the wiki service (wikis, chapters and articles).
 */
public interface WikiInternalApiConnector {

    void publishAllWikiPermissions();

    void reindexWiki();

    void reindexWikiContainers();

    void reindexWikiChapters();

    void reindexWikiArticles();

    boolean available();

    void checkHealth();

    /**
     * Never null. Look up each requested id, since the type does not promise an entry for every
     * one.
     */
    @Nonnull ImmutableMap<WikiId, WikiInfo> wikiInfosByIds(Set<WikiId> ids);
}
