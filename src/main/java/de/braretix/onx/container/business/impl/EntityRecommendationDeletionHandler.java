package de.braretix.onx.container.business.impl;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the recommendations of deleted entities and of deleted persons.
 */
public interface EntityRecommendationDeletionHandler extends DeletionHandler {
}
