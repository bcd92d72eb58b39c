/*
 * Bundles the extra lookup data that search results need beyond the raw database rows, with one
 * subclass each for entities, persons and workstream messages. Each subclass wraps the matching
 * AdditionalSuggestData, which owns the rows keyed by CompoundId, and adds its own maps keyed by
 * entity or person id. getDBBeans is final and delegates to the wrapped suggest data, so the rows
 * are held in one place only. Each subclass has an EMPTY constant, built from the suggest EMPTY
 * and empty immutable collections, for cases with nothing to enrich.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalEntitySuggestData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalWorkstreamSuggestData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.PersonAdditionalSuggestData;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AdditionalData<T, ASD extends AdditionalSuggestData<T>> {

    /**
     * The suggest-stage data that this object extends; ASD ties it to suggest data over the same
     * row type T.
     */
    private final ASD _additionalSuggestData;

    protected AdditionalData(@Nonnull ASD additionalSuggestData) {
        _additionalSuggestData = additionalSuggestData;
    }

    /**
     * Final, so no subclass can return rows other than those held by the suggest data.
     */
    @Nonnull
    public final Map<CompoundId, T> getDBBeans() {
        return getAdditionalSuggestData().getDBBeans();
    }

    @Nonnull
    public ASD getAdditionalSuggestData() {
        return _additionalSuggestData;
    }

    public static class AdditionalEntityData extends AdditionalData<DBEntity, AdditionalEntitySuggestData> {
        /**
         * Shared instance. Its collections are immutable, so callers cannot change it through the
         * getters.
         */
        public final static AdditionalEntityData EMPTY = new AdditionalEntityData(
            AdditionalEntitySuggestData.EMPTY,
            ImmutableMap.of(),
            ImmutableMap.of(),
            ImmutableSetMultimap.of(),
            ImmutableMap.of(),
            ImmutableMap.of(),
            ImmutableMap.of()
        );

        private final ImmutableMap<EntityId, String> _teaserTexts;
        /**
         * Kept apart from the suggest data's parent infos. getParentInfos here returns this map,
         * so the two maps may differ.
         */
        private final ImmutableMap<EntityId, EntityInfo> _parentInfos;
        /**
         * Keys are Guava Optionals, so lookups must pass Optional.of with an id or
         * Optional.absent, not a bare EntityId. Each key may carry several actions.
         */
        private final ImmutableSetMultimap<Optional<EntityId>, ? extends Action> _may;
        private final ImmutableMap<EntityId, EntityVersionClientModel> _entityVersions;
        private final ImmutableMap<EntityId, EntityVersionClientModel> _publicVersions;
        /**
         * An entity missing from this map has no entry rather than a zero count, so get returns
         * null for it.
         */
        private final ImmutableMap<EntityId, Long> _childrenCountMap;

        public AdditionalEntityData(
            @Nonnull AdditionalEntitySuggestData suggestData,
            @Nonnull ImmutableMap<EntityId, String> teaserTexts,
            @Nonnull ImmutableMap<EntityId, EntityInfo> parentInfos,
            @Nonnull ImmutableSetMultimap<Optional<EntityId>, ? extends Action> may,
            @Nonnull ImmutableMap<EntityId, EntityVersionClientModel> entityVersions,
            @Nonnull ImmutableMap<EntityId, EntityVersionClientModel> publicVersions,
            @Nonnull ImmutableMap<EntityId, Long> childrenCountMap
        ) {
            super(suggestData);
            _teaserTexts = teaserTexts;
            _parentInfos = parentInfos;
            _may = may;
            _entityVersions = entityVersions;
            _publicVersions = publicVersions;
            _childrenCountMap = childrenCountMap;
        }

        @Nonnull
        public ImmutableMap<EntityId, String> getTeaserTexts() {
            return _teaserTexts;
        }

        @Nonnull
        public ImmutableMap<EntityId, EntityInfo> getParentInfos() {
            return _parentInfos;
        }

        @Nonnull
        public ImmutableSetMultimap<Optional<EntityId>, ? extends Action> getMay() {
            return _may;
        }

        /**
         * Returns the entity versions map despite the shorter name; public versions come from
         * getPublicVersions.
         */
        @Nonnull
        public ImmutableMap<EntityId, EntityVersionClientModel> getVersions() {
            return _entityVersions;
        }

        @Nonnull
        public ImmutableMap<EntityId, EntityVersionClientModel> getPublicVersions() {
            return _publicVersions;
        }

        @Nonnull
        public ImmutableMap<EntityId, Long> getChildrenCountMap() {
            return _childrenCountMap;
        }
    }

    public static class PersonAdditionalData extends AdditionalData<DBPerson, PersonAdditionalSuggestData> {
        /**
         * Passes null for the search context entity. The constructor accepts null there, so
         * callers must check getSearchContextEntity.
         */
        public final static PersonAdditionalData EMPTY = new PersonAdditionalData(
            PersonAdditionalSuggestData.EMPTY,
            ImmutableSetMultimap.of(),
            ImmutableListMultimap.of(),
            ImmutableMap.of(),
            null
        );

        private final ImmutableSetMultimap<PersonId, PersonRole> _visibleRoles;
        /**
         * A ListMultimap, so each person's badge fields keep their insertion order and may repeat.
         */
        private final ImmutableListMultimap<PersonId, BadgeField> _visibleProfileBadgeFields;
        /**
         * A plain Map held by reference, unlike the immutable fields beside it, so changes made by
         * the caller show through getEntityMembers.
         */
        private final Map<PersonId, EntityMemberWithPerson> _entityMembers;
        private final EntityInfo _entityInfo;

        public PersonAdditionalData(
            @Nonnull PersonAdditionalSuggestData suggestData,
            @Nonnull ImmutableSetMultimap<PersonId, PersonRole> visibleRoles,
            @Nonnull ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFields,
            @Nonnull Map<PersonId, EntityMemberWithPerson> entityMembers,
            @Nullable EntityInfo entityInfo
        ) {
            super(suggestData);
            _visibleRoles = visibleRoles;
            _visibleProfileBadgeFields = visibleProfileBadgeFields;
            _entityMembers = entityMembers;
            _entityInfo = entityInfo;
        }

        @Nonnull
        public ImmutableSetMultimap<PersonId, PersonRole> getVisibleRoles() {
            return _visibleRoles;
        }

        @Nonnull
        public ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields() {
            return _visibleProfileBadgeFields;
        }

        @Nonnull
        public Map<PersonId, EntityMemberWithPerson> getEntityMembers() {
            return _entityMembers;
        }

        /**
         * Null when no search context entity was supplied, as in EMPTY.
         */
        @CheckForNull
        public EntityInfo getSearchContextEntity() {
            return _entityInfo;
        }
    }

    public static class AdditionalWorkstreamData extends AdditionalData<DBWorkstreamMessage, AdditionalWorkstreamSuggestData> {
        /**
         * Built from empty immutable maps, so it holds no rows, messages, parents or profiles.
         */
        public final static AdditionalWorkstreamData EMPTY = new AdditionalWorkstreamData(
            AdditionalWorkstreamSuggestData.EMPTY,
            ImmutableMap.of(),
            ImmutableMap.of()
        );

        /**
         * Both maps are plain Maps kept by reference, exactly as passed to the constructor.
         */
        private final Map<EntityId, EntityInfo> _parents;
        private final Map<PersonId, PersonTeaserModel> _profiles;

        public AdditionalWorkstreamData(
            @Nonnull AdditionalWorkstreamSuggestData suggestData,
            @Nonnull Map<EntityId, EntityInfo> parentsMap,
            @Nonnull Map<PersonId, PersonTeaserModel> profileMap
        ) {
            super(suggestData);
            _parents = parentsMap;
            _profiles = profileMap;
        }

        @Nonnull
        public Map<EntityId, EntityInfo> getParents() {
            return _parents;
        }

        @Nonnull
        public Map<WorkstreamMessageId, WorkstreamMessage> getWorkstreamMessages() {
            return getAdditionalSuggestData().getWorkstreamMessages();
        }

        @Nonnull
        public Map<PersonId, PersonTeaserModel> getProfiles() {
            return _profiles;
        }
    }
}
