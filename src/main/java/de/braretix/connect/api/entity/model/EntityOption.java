/*
 * Describes one adjustable setting of an entity: its kind, the state it is in now and the states
 * it may move to. SUBSCRIPTION is the only kind defined, and EntitySubscriptionState supplies its
 * states.
 */
package de.braretix.connect.api.entity.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityOption {

    private final EntityOptionState _currentState;
    private final ImmutableList<EntityOptionState> _possibleStates;
    private final EntityOptionType _type;


    /**
     * The parameter order is type, current state, possible states; nothing checks that
     * currentState appears in possibleStates.
     */
    public EntityOption(final EntityOptionType type, final EntityOptionState currentState, final ImmutableList<EntityOptionState> possibleStates) {
        _currentState = currentState;
        _possibleStates = possibleStates;
        _type = type;
    }

    @Nonnull
    public EntityOptionState getCurrentState() {
        return _currentState;
    }

    @Nonnull
    public ImmutableList<EntityOptionState> getPossibleStates() {
        return _possibleStates;
    }

    @Nonnull
    public EntityOptionType getType() {
        return _type;
    }

    public enum EntityOptionType {
        SUBSCRIPTION
    }

    /**
     * Lets option kinds each bring their own enum of states behind one common type.
     */
    public interface EntityOptionState {

        @Nonnull
        String getName();
    }

}
