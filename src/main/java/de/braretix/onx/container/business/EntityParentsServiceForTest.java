package de.braretix.onx.container.business;

/**
 * The {@link EntityParentsService} as the search service offers it (also used by tests).
 */
public interface EntityParentsServiceForTest extends EntityParentsService {
}
