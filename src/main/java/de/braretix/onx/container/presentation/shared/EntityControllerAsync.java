/*
 * Client-side asynchronous counterpart of the entity controller RPC service: each method takes the
 * service method's arguments plus a trailing AsyncCallback, returns immediately, and later
 * receives the result in onSuccess or an error in onFailure. Under GWT-RPC rules the methods must
 * match the synchronous interface one for one, with the callback's type argument equal to the
 * synchronous return type; a mismatch is reported when GWT validates the service. The calls cover
 * entity data, trees and breadcrumbs, paged info lists, permissions, teasers and anchors.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The asynchronous form of {@link EntityController}.
 */
public interface EntityControllerAsync {

    /**
     * A Void callback carries no value: onSuccess receives null, so the callback only signals
     * completion or failure.
     */
    void setEntityComponentPositions(EntityId entityId, ImmutableList<ComponentPositionConfig> componentPositionConfigs, AsyncCallback<Void> callback);

    /**
     * Paged call: offset is the first row and limit the maximum number of rows to return; the
     * result type pairs the page with a count.
     */
    void getBadgesByEntityTypeAndPerson(EntityType entityType, PersonId personId, int offset, int limit, AsyncCallback<ListAndCount<EntityBadgeWithRole>> callback);

    void getDirectChildEntityTree(EntityId parent, ImmutableSet<EntityType> entityTypes, AsyncCallback<ImmutableList<EntityTreeItemData>> callback);

    void deleteLogo(EntityId entityId, AsyncCallback<Void> callback);

    void deleteIcon(EntityId entityId, AsyncCallback<Void> callback);

    void deleteSlideshowImage(EntityId entityId, AsyncCallback<Void> callback);

    /**
     * Takes a global id together with the current and parent entity ids, and returns the view data
     * of the breadcrumb.
     */
    void breadcrumb(GlobalId globalId, EntityId currentEntityId, EntityId parentEntityId, AsyncCallback<BreadCrumbViewData> callback);

    void saveEntityExtendedData(EntityExtendedData entityExtendedData, AsyncCallback<Void> callback);

    void getInfoForTypes(ImmutableSet<EntityType> entityTypes, int offset, int limit, AsyncCallback<ListAndCount<EntityInfo>> callback);

    /**
     * Same offset and limit paging as getInfoForTypes, with ids in excludedIds passed to the
     * service so they can be left out of the suggestions.
     */
    void getParentSuggestionsForType(EntityId nullsafeEntityId, ImmutableSet<EntityType> entityTypes, ImmutableSet<EntityId> excludedIds, int offset, int limit, AsyncCallback<ListAndCount<EntityInfo>> callback);

    /**
     * No value comes back; the caller learns the outcome of the check only through onSuccess or
     * onFailure.
     */
    void checkParentEntityAssigmentAllowed(EntityId nullableParentId, EntityType entityType, EntityId entityId, AsyncCallback<Void> callback);

    void getEntityTreeWithParentNodeByEntityId(EntityId entityId, ImmutableSet<EntityType> pathEntityTypes, AsyncCallback<ImmutableList<EntityTreeItemData>> callback);

    void getInfoById(EntityId nullsafeId, AsyncCallback<EntityInfo> callback);

    void getInfoMapByIds(ImmutableSet<EntityId> entityIds, AsyncCallback<ImmutableMap<EntityId, EntityInfo>> callback);

    void getDetailsById(EntityId nullsafeId, AsyncCallback<EntityDetails> callback);

    void deleteEntity(EntityId nullsafeId, AsyncCallback<Void> callback);

    /**
     * Returns an update response instead of Void; the createOnNotSaved flag is passed through
     * unchanged, as it is in updateEntityDescription.
     */
    void updateEntityBaseData(EntityBaseData entityBaseData, boolean createOnNotSaved, AsyncCallback<UpdateEntityResponse> callback);

    void createEntity(EntityBaseData entityBaseDataUiModel, EntityId parentId, AsyncCallback<EntityId> callback);

    void updateEntityDescription(EntityId nullsafeId, String description, boolean createOnNotSaved, AsyncCallback<UpdateEntityResponse> callback);

    void getPrivacySelectedAuthorityNames(EntityId nullsafeId, DBPrivacyType dbPrivacyType, AsyncCallback<ImmutableSet<String>> callback);

    void defaultNewEntity(EntityId parentId, EntityType entityType, String title, Date defaultDate, AsyncCallback<DefaultEntityBaseData> callback);

    /**
     * Returns the constraint violations found for the base data; an empty set means none were
     * reported.
     */
    void validateEntityBaseData(EntityBaseData data, AsyncCallback<ImmutableSet<JucoConstraintViolation>> callback);

    void getPersonTeaserModelsForDynamicAttributes(ImmutableSet<PersonId> personIds, AsyncCallback<Map<PersonId, PersonTeaserModel>> callback);

    void getAdminInheritanceParentsByEntityId(EntityId nullsafeId, boolean useFallback, AsyncCallback<ImmutableList<EntityInfo>> callback);

    void getMemberInheritanceParentsByEntityId(EntityId nullsafeId, boolean useFallback, AsyncCallback<ImmutableList<EntityInfo>> callback);

    /**
     * Batch overload: one call returns a map from each requested entity id to its allowed actions,
     * instead of one round trip per entity with the overload below.
     */
    void getAllowedEntitySearchActions(ImmutableSet<EntityId> entityIds, AsyncCallback<HashMap<EntityId,ImmutableSet<Action>>> callback);

    void getAllowedEntitySearchActions(EntityId entityId, AsyncCallback<ImmutableSet<Action>> callback);

    void updateEntityTitle(EntityId nullsafeId, String title, AsyncCallback<Void> callback);

    /**
     * Batch and single overloads again: the set form answers with a map keyed by entity id, the
     * single form with one teaser.
     */
    void getTeaser(ImmutableSet<EntityId> entityIds, AsyncCallback<HashMap<EntityId, EntityTeaser>> callback);

    void getTeaser(EntityId nullsafeId, AsyncCallback<EntityTeaser> callback);

    void getStatisticsById(EntityId nullsafeId, AsyncCallback<EntityStatistics> callback);

    void getEntityInfoTabPrivacySettings(EntityId nullableEntityId, AsyncCallback<EntityInfoTabPrivacySettings> callback);

    void getEntityAnchors(EntityId entityId, AsyncCallback<ImmutableSet<String>> callback);

    /**
     * Map form of getEntityAnchors, keyed by entity id; each value is that entity's set of anchor
     * strings.
     */
    void getEntityAnchors(ImmutableSet<EntityId> entityIds, AsyncCallback<HashMap<EntityId, ImmutableSet<String>>> callback);

    /**
     * Resolves a hash string to the entity tab for the given entity.
     */
    void getTabForHash(EntityId nullsafeId, String hash, AsyncCallback<EntityTab> callback);
}

