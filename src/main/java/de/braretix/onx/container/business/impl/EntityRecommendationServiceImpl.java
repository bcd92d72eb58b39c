/*
 * Records recommendations of an entity to persons and reports how many were new. After the right
 * check, the receivers that already hold a recommendation of the entity are looked up. One row is
 * inserted for each remaining receiver, and one event per insert is collected and fired only after
 * all inserts. Removal deletes the row addressed by the entity and the calling user's id.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityRecommendationService;
import de.braretix.onx.container.business.events.NewEntityRecommendationEvent;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the recommendations in the {@link EntityRecommendationDAO}; each new recommendation is
 * announced by a {@link NewEntityRecommendationEvent}, from which the receiver is notified.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityRecommendationServiceImpl implements EntityRecommendationService {

    @Autowired
    private EntityRecommendationDAO _entityRecommendationDAO;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private Clock _clock;

    @Override
    public ImmutableMultiset<InvitationResultKey> recommendEntityToPersons(final EntityId entityId,
            final ImmutableSet<PersonId> personIds, final AuthorizationCheckContextWithUserId authorizationContext,
            final String recommendationMessage, final Set<? extends ComponentType> selectedEditorTypes) {
        // The right check comes before any DAO call or event.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_RECOMMEND);
        final ImmutableSet<PersonId> alreadyRecommended = _entityRecommendationDAO.getReceivers(entityId, personIds);
        // Example: personIds {A, B, C} with B already recommended gives toRecommend {A, C}, and
        // the result then holds RECOMMENDED twice and ALREADY_RECOMMENDED once.
        final ImmutableSet<PersonId> toRecommend = Sets.difference(personIds, alreadyRecommended).immutableCopy();
        final CollectingServerEventCollector events = new CollectingServerEventCollector();
        final PersonId recommenderId = authorizationContext.getUserId();
        for (final PersonId receiverId : toRecommend) {
            // Each row takes its own timestamp from the clock, so the rows of one call can differ
            // slightly in time. The recommender is always the calling user.
            _entityRecommendationDAO.insertRecommendation(
                    new EntityRecommendation(entityId, recommenderId, receiverId, recommendationMessage, _clock.nowDate()));
            events.add(new NewEntityRecommendationEvent(recommenderId, receiverId, entityId, recommendationMessage));
        }
        // This runs after the loop, so if an insert throws, the exception leaves before this line
        // and no event of this call is sent.
        events.fireEvents(_eventBus);
        // The result carries only counts per outcome, not which persons fell into each.
        return ImmutableMultiset.<InvitationResultKey>builder()
                .addCopies(InvitationResultKey.RECOMMENDED, toRecommend.size())
                .addCopies(InvitationResultKey.ALREADY_RECOMMENDED, alreadyRecommended.size())
                .build();
    }

    @Override
    public void removeRecommendation(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        _entityRecommendationDAO.deleteRecommendation(entityId, authorizationContext.getUserId());
    }
}
