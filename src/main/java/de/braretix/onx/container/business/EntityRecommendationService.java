package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Recommendations of entities to persons.
 */
public interface EntityRecommendationService {

    /**
     * Recommends the entity to the persons; persons it was recommended to already are skipped.
     *
     * @param selectedEditorTypes the components of the entity whose content the recommendation
     *                            points to
     * @return per person {@link InvitationResultKey#RECOMMENDED} or
     *         {@link InvitationResultKey#ALREADY_RECOMMENDED}
     */
    @Nonnull
    ImmutableMultiset<InvitationResultKey> recommendEntityToPersons(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext, @Nonnull String recommendationMessage,
            @Nonnull Set<? extends ComponentType> selectedEditorTypes);

    /**
     * Removes the recommendation of the entity the user got.
     */
    void removeRecommendation(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
