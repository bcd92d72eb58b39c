package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;

/**
 * What decides the options (add contact, block, chat, ...) the viewer is offered for a person.
 */
public interface PersonOptionsModel {

    /**
     * @return the checked actions the viewer may perform on the person
     */
    ImmutableSet<Action> getMay();

    /**
     * @return true if the viewer may start a chat with the person
     */
    boolean isMayChatWith();
}
