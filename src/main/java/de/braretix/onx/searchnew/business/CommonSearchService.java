package de.braretix.onx.searchnew.business;

/**
 * The built-in search over the platform's Solr index, with the queries for entity children.
 */
public interface CommonSearchService extends SearchService, EntityChildrenSearchService {
}
