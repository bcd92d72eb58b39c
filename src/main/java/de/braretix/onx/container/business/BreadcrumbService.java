package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nullable;

/**
 * The breadcrumb of an item: the links to its parents up to the root.
 */
public interface BreadcrumbService {

    /**
     * The breadcrumb from the item up to the root; currentEntityId and currentLayoutEntityId may
     * be null.
     */
    BreadCrumbViewData breadcrumb( GlobalId id, @Nullable EntityId currentEntityId, @Nullable EntityId currentLayoutEntityId, AuthorizationCheckContextWithLocale authorizationContext );
}
