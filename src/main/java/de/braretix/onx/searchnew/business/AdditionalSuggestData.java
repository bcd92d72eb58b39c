/*
 * Holds the data gathered at the suggest stage of a search: the database rows keyed by CompoundId
 * plus, per subclass, one extra lookup for entities, persons or workstream messages. The base
 * class stores the row map by reference and exposes it through a final getter. AdditionalData
 * wraps these objects and reads its rows through them. Each subclass offers an EMPTY constant
 * backed by empty immutable maps.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public abstract class AdditionalSuggestData<T> {

    /**
     * Neither copied nor null-checked; the caller's map, mutable or not, is what getDBBeans
     * returns.
     */
    private final Map<CompoundId, T> _dbBeans;

    protected AdditionalSuggestData(@Nonnull Map<CompoundId, T> dbBeans) {
        _dbBeans = dbBeans;
    }

    @Nonnull
    public final Map<CompoundId, T> getDBBeans() {
        return _dbBeans;
    }

    @ParametersAreNonnullByDefault
    public static class AdditionalEntitySuggestData extends AdditionalSuggestData<DBEntity> {
        /**
         * Shared across callers. Its empty immutable maps mean every read finds nothing and any
         * write through the getters throws UnsupportedOperationException.
         */
        public final static AdditionalEntitySuggestData EMPTY = new AdditionalEntitySuggestData(ImmutableMap.of(), ImmutableMap.of());

        /**
         * Parent infos per entity id. AdditionalEntityData keeps a separate parent map of its own
         * and does not read this one.
         */
        private final ImmutableMap<EntityId, EntityInfo> _parentInfos;

        public AdditionalEntitySuggestData(Map<CompoundId, DBEntity> dbBeans, ImmutableMap<EntityId, EntityInfo> parentInfos) {
            super(dbBeans);
            _parentInfos = parentInfos;
        }

        @Nonnull
        public ImmutableMap<EntityId, EntityInfo> getParentInfos() {
            return _parentInfos;
        }
    }

    @ParametersAreNonnullByDefault
    public static class PersonAdditionalSuggestData extends AdditionalSuggestData<DBPerson> {
        public final static PersonAdditionalSuggestData EMPTY = new PersonAdditionalSuggestData(ImmutableMap.of(), ImmutableListMultimap.of());

        /**
         * A ListMultimap, so each person's fields keep their insertion order and the same field
         * may appear twice.
         */
        private final ImmutableListMultimap<PersonId, BadgeField> _visibleFields;

        public PersonAdditionalSuggestData(Map<CompoundId, DBPerson> dbBeans, ImmutableListMultimap<PersonId, BadgeField> visibleFields) {
            super(dbBeans);
            _visibleFields = visibleFields;
        }

        @Nonnull
        public ImmutableListMultimap<PersonId, BadgeField> getVisibleFields() {
            return _visibleFields;
        }
    }

    public static class AdditionalWorkstreamSuggestData extends AdditionalSuggestData<DBWorkstreamMessage> {
        public final static AdditionalWorkstreamSuggestData EMPTY = new AdditionalWorkstreamSuggestData(
            ImmutableMap.of(),
            ImmutableMap.of()
        );

        /**
         * Keyed by WorkstreamMessageId, unlike the rows, which use CompoundId.
         * AdditionalWorkstreamData reads its messages from here.
         */
        private final Map<WorkstreamMessageId, WorkstreamMessage> _workstreamMessages;

        /**
         * Both maps are stored as passed, without copying.
         */
        public AdditionalWorkstreamSuggestData(
                @Nonnull Map<CompoundId, DBWorkstreamMessage> dbBeans,
                @Nonnull Map<WorkstreamMessageId, WorkstreamMessage> workstreamMessages
        ) {
            super(dbBeans);
            _workstreamMessages = workstreamMessages;
        }

        @Nonnull
        public Map<WorkstreamMessageId, WorkstreamMessage> getWorkstreamMessages() {
            return _workstreamMessages;
        }
    }
}
