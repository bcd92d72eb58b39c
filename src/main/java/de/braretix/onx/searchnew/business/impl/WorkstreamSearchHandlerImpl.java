/*
 * Turns search hits for workstream messages into two kinds of view models: result badges and
 * suggest entries. Both public methods take the same path. They return an empty map for empty
 * input. Otherwise they bulk-load the data for all hits once, build one model per hit, and drop
 * any hit that has no database record. loadSuggestData loads the database records, keyed by
 * CompoundId, and the messages loaded under the authorization context, keyed by message id.
 * loadBadgeData extends that with parent entity infos and person teasers. Results are keyed by the
 * CompoundId of each model's id.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.AdditionalData.AdditionalWorkstreamData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalWorkstreamSuggestData;
import de.braretix.onx.searchnew.business.WorkstreamSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.DefaultWorkstreamMessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service. It handles the WORKSTREAM component type, which is passed to the
 * abstract base handler together with the entity service.
 */
@Service
public class WorkstreamSearchHandlerImpl extends AbstractModuleSearchHandler<WorkstreamMessageId> implements
                WorkstreamSearchHandler {
    private static final Logger LOG = LoggerFactory.getLogger(WorkstreamSearchHandlerImpl.class);

    /**
     * Source of the database records and the loaded messages that both data-loading methods depend
     * on.
     */
    private final WorkstreamService _workstreamService;

    /**
     * Resolves person teasers for message authors and profile origins when badge data is loaded.
     */
    private final ProfileTeaserService _profileTeaserService;

    /**
     * C'tor.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public WorkstreamSearchHandlerImpl(
                    EntityService entityService,
                    ProfileTeaserService profileTeaserService,
                    WorkstreamService workstreamService) {
        super(StaticComponentType.WORKSTREAM, entityService);
        _profileTeaserService = profileTeaserService;
        _workstreamService = workstreamService;
    }

    @Override
    protected WorkstreamMessageId createId(String stringId) {
        // Reads the numeric id from the hit's string id using the same parsing that the badge id
        // uses further down.
        return new WorkstreamMessageId(CompoundId.parseLongId(stringId));
    }

    @Override
    public ImmutableMap<CompoundId, WorkstreamSearchResultBadgeModel> createSearchResultBadgeModel(
                    Iterable<? extends CommonSearchResultModel> searchResultModel,
                    AuthorizationCheckContextWithUserId authorizationContext) {

        // Returning early keeps an empty hit list from triggering any service calls.
        if (Iterables.isEmpty(searchResultModel)) {
            return ImmutableMap.of();
        }

        // All lookups happen once for the whole list, so each badge built in the loop below only
        // reads from maps.
        AdditionalWorkstreamData additionalData = loadBadgeData(searchResultModel, authorizationContext);
        ImmutableMap.Builder<CompoundId, WorkstreamSearchResultBadgeModel> result = ImmutableMap.builder();
        for (CommonSearchResultModel model : searchResultModel) {
            WorkstreamSearchResultBadgeModel badge = createSearchResultBadgeModel(model, additionalData);
            // A null badge means the hit had no database record. The hit is left out of the
            // result, so the map can hold fewer entries than there are hits.
            if (badge != null) {
                // The key comes from the id set on the badge, which is parsed from the hit's
                // string id. ImmutableMap.Builder.build throws IllegalArgumentException on
                // duplicate keys, so hits must carry distinct ids.
                result.put(CompoundId.of(badge.getId()), badge);
            }
        }
        return result.build();
    }

    @CheckForNull
    private static WorkstreamSearchResultBadgeModel createSearchResultBadgeModel(
                    @Nonnull CommonSearchResultModel searchResultModel,
                    @Nonnull AdditionalWorkstreamData additionalData) {
        // The database record is found by the hit's CompoundId, which matches the keys that
        // loadSuggestData builds from the records' ids.
        DBWorkstreamMessage dbBean = additionalData.getDBBeans().get(CompoundId.of(searchResultModel));
        if (dbBean == null) {
            LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
            return null;
        }
        WorkstreamSearchResultBadgeModel searchBadge = new WorkstreamSearchResultBadgeModel();
        initDBData(searchBadge, searchResultModel, dbBean, additionalData);
        // A null or empty name falls back to the concatenated content. For example, a hit with
        // name "" and content "foo bar" gets the badge name "foo bar".
        searchBadge.setName(
                        !Strings.isNullOrEmpty(searchResultModel.getName()) ? searchResultModel.getName()
                                        : searchResultModel
                                                        .getContentConcatenated());
        searchBadge.setCommonFields(searchResultModel);
        // The author's person id is always put into the teaser request in loadBadgeData. This line
        // still sets whatever the profile map returns for that id, which can be null if no teaser
        // came back.
        searchBadge.setAuthor(additionalData.getProfiles().get(dbBean.getAuthorId().asPersonId()));

        // Parses the same id as createId, so the result key built from this id lines up with the
        // hit.
        searchBadge.setId(new WorkstreamMessageId(CompoundId.parseLongId(searchResultModel.getId())));
        // Adds found-in data for the five indexed fields, joined with the "... " delimiter.
        addFoundInData(searchBadge, searchResultModel, "... ");
        return searchBadge;
    }

    /**
     * Adds the linked parent entity, the linked profile, the message type and the attachments to
     * the badge. Each is set only when the preloaded maps hold the matching entry.
     */
    private static void initDBData(
                    @Nonnull WorkstreamSearchResultBadgeModel searchBadge,
                    @Nonnull CommonSearchResultModel searchResultModel,
                    @Nullable DBWorkstreamMessage dbBean,
                    @Nonnull AdditionalWorkstreamData additionalData) {
        // The only caller has already dropped hits without a record, but this guard keeps the
        // method usable on its own.
        if (dbBean == null) {
            LOG.warn("No db data found for "
                            + searchBadge.getName()
                            + "("
                            + searchBadge.getId()
                            + "). Skipping setting db data.");
            return;
        }

        // linked entity (context)
        EntityId parentId = getIdOfNextEntityParent(searchResultModel);
        // Only parents that loadBadgeData fetched under the authorization context appear in the
        // map. A parent with no entry leaves linked entities unset.
        if (parentId != null) {
            EntityInfo entityInfo = additionalData.getParents().get(parentId);
            if (entityInfo != null) {
                searchBadge.setLinkedEntities(ImmutableList.of(entityInfo));
            }
        }

        // linked profile
        ItemId dbOriginId = dbBean.getOriginItemId();
        // Only origins that are profiles give a linked profile. Any other origin type is ignored
        // here, which matches the person ids gathered in loadBadgeData.
        if (dbOriginId instanceof ProfileId) {
            ProfileId profileId = (ProfileId) dbOriginId;
            PersonTeaserModel personTeaser = additionalData.getProfiles().get(profileId.asPersonId());
            searchBadge.setLinkedProfile(personTeaser);
        }

        // The message map holds only messages returned by getMessages. If an entry is missing, the
        // type and attachments stay unset while the rest of the badge is still built.
        WorkstreamMessage message = additionalData.getWorkstreamMessages().get(dbBean.getId());
        if (message != null) {
            searchBadge.setWorkstreamMessageType(message.getType());

            if (message instanceof MicroblogPosting) {
                MicroblogPosting posting = (MicroblogPosting) message;
                // Attachments are copied only when there is at least one, so postings without
                // attachments leave the field untouched.
                if (!Iterables.isEmpty(posting.getAttachments())) {
                    searchBadge.setAttachments(posting.getAttachments());
                }
            }
        }
    }

    /**
     * Checks the content, name, comments, url_links and url_labels fields in that order.
     */
    private static void addFoundInData(
                    @Nonnull WorkstreamSearchResultBadgeModel searchResultBadgeModel,
                    @Nonnull CommonSearchResultModel searchResultModel,
                    @Nonnull String delimiter) {
        addFoundInField("content", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("name", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("comments", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("url_links", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("url_labels", searchResultBadgeModel, searchResultModel, delimiter);

    }

    @Nonnull
    private AdditionalWorkstreamData loadBadgeData(
                    @Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
                    @Nonnull AuthorizationCheckContextWithUserId authorizationContext) {
        // Badge data reuses the suggest data, with the records and messages, and adds parents and
        // profiles on top.
        AdditionalWorkstreamSuggestData suggestData = loadSuggestData(searchResultList, authorizationContext);

        Map<CompoundId, DBWorkstreamMessage> dbBeans = suggestData.getDBBeans();
        // Without database records every hit would be dropped anyway, so the entity and profile
        // services are not called.
        if (dbBeans.isEmpty()) {
            return AdditionalWorkstreamData.EMPTY;
        }

        // load linked parent (for workstream message it would be an origin)
        ImmutableSet.Builder<EntityId> parentIds = ImmutableSet.builder();
        // Parent ids are collected from every hit, not only those with a record. The set builder
        // removes duplicates.
        for (CommonSearchResultModel sr : searchResultList) {
            EntityId parentId = getIdOfNextEntityParent(sr);
            if (parentId != null) {
                parentIds.add(parentId);
            }
        }
        // Parent infos are requested with the caller's authorization context, so parents the user
        // may not see can be absent from the map.
        Map<EntityId, EntityInfo> parentMap =
                        _entityService.getInfoMapByIds(parentIds.build(), authorizationContext);

        // load linked profile (for workstream message it would be an origin)
        Set<PersonId> personIds = new HashSet<>();
        for (DBWorkstreamMessage msg : dbBeans.values()) {
            ItemId originId = msg.getOriginItemId();
            if (originId instanceof ProfileId) {
                personIds.add(((ProfileId) originId).asPersonId());
            }
            // The author is added for every record, so each badge's author lookup has been
            // requested.
            personIds.add(msg.getAuthorId().asPersonId());
        }

        ImmutableMap<PersonId, PersonTeaserModel> profileMap =
                        _profileTeaserService.getPersonTeasersByIds(personIds, authorizationContext);

        return new AdditionalWorkstreamData(suggestData, parentMap, profileMap);
    }

    @Override
    public ImmutableMap<CompoundId, WorkstreamSuggest> createSearchResultSuggestModel(
                    Iterable<? extends CommonSearchResultModel> searchResultModel,
                    AuthorizationCheckContextWithUserId authorizationContext) {

        // Same early exit as the badge path, so no service call is made for empty input.
        if (Iterables.isEmpty(searchResultModel)) {
            return ImmutableMap.of();
        }

        AdditionalWorkstreamSuggestData additionalData = loadSuggestData(searchResultModel, authorizationContext);
        ImmutableMap.Builder<CompoundId, WorkstreamSuggest> result = ImmutableMap.builder();
        for (CommonSearchResultModel model : searchResultModel) {
            WorkstreamSuggest suggest = createSearchResultSuggestModel(model, additionalData);
            if (suggest != null) {
                // Keyed by the suggest's id, which applySearchData is expected to fill from the
                // hit. build rejects duplicate keys in the same way as the badge map.
                result.put(CompoundId.of(suggest.getId()), suggest);
            }
        }
        return result.build();
    }

    @CheckForNull
    private WorkstreamSuggest createSearchResultSuggestModel(
                    @Nonnull CommonSearchResultModel searchResultModel,
                    @Nonnull AdditionalWorkstreamSuggestData additionalWorkstreamData) {

        WorkstreamSuggest suggest = new WorkstreamSuggest();
        // Common search fields are applied before the database lookup. If the message data is
        // missing later, the partly filled suggest is still returned.
        applySearchData(searchResultModel, getComponentType(), suggest);

        // must have title for top results,
        // therefore we use the name if it is present
        // or the concatenation of all string fields
        // of the content as fallback.
        String title = searchResultModel.getName();
        suggest.setHtmlHighlightedName(
                        !Strings.isNullOrEmpty(title)
                                        ? title
                                        : searchResultModel.getContentConcatenated());

        DBWorkstreamMessage dbWorkstreamMessage =
                        additionalWorkstreamData.getDBBeans().get(CompoundId.of(searchResultModel));

        // A hit without a database record produces no suggest and is skipped by the caller.
        if (dbWorkstreamMessage == null) {
            LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
            return null;
        }

        WorkstreamMessage workstreamMessage =
                        additionalWorkstreamData.getWorkstreamMessages().get(dbWorkstreamMessage.getId());

        // If the record exists but no message was returned for it, the suggest keeps its title and
        // common fields but gets no name from the message text.
        if (workstreamMessage == null) {
            LOG.warn("No workstream message data found for " + searchResultModel.getId() + ". Skipping setting db data.");
            return suggest;
        }

        // The visitor's return value is ignored. Only microblog postings set the name, to the
        // posting text. Every other message type falls through to handleDefault and leaves the
        // name unset.
        workstreamMessage.accept(new DefaultWorkstreamMessageVisitor<Object>() {
            @Override
            protected Object handleDefault(WorkstreamMessage m) {
                return this;
            }

            @Override
            public Object visitMicroblogPosting(MicroblogPosting m) {
                suggest.setName(m.getText());
                return this;
            }
        });

        return suggest;
    }

    @Nonnull
    private AdditionalWorkstreamSuggestData loadSuggestData(
                    @Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
                    @Nonnull AuthorizationCheckContextWithUserId authorizationContext) {

        // Ids are taken from the hits through the base class's id function and collected into a
        // set, which removes repeated hits before the service call.
        ImmutableSet<WorkstreamMessageId> ids = ImmutableSet.copyOf(Iterables.transform(searchResultList, _getId));
        if (Iterables.isEmpty(ids)) {
            return AdditionalWorkstreamSuggestData.EMPTY;
        }

        ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> workstreamEntries =
                        _workstreamService.getWorkstreamEntries(ids);
        // When none of the ids has a database record, the EMPTY data object is returned and
        // getMessages is never called.
        if (workstreamEntries.isEmpty()) {
            return AdditionalWorkstreamSuggestData.EMPTY;
        }

        // The records are re-keyed by CompoundId so they can be looked up directly with
        // CompoundId.of on a search hit.
        Map<CompoundId, DBWorkstreamMessage> dbBeans =
                        Maps.uniqueIndex(workstreamEntries.values(), dbBean -> CompoundId.of(dbBean.getId()));

        // Messages are loaded with the authorization context, so the list can be shorter than the
        // set of records. Callers treat missing messages as optional.
        List<WorkstreamMessage> messages = _workstreamService.getMessages(dbBeans.values(), authorizationContext);
        // Maps.uniqueIndex throws IllegalArgumentException if two messages share an id.
        ImmutableMap<WorkstreamMessageId, WorkstreamMessage> messagesMap =
                        Maps.uniqueIndex(messages, Identifiables.<WorkstreamMessage, WorkstreamMessageId> toId());

        return new AdditionalWorkstreamSuggestData(dbBeans, messagesMap);
    }

}
