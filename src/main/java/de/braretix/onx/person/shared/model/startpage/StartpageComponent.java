package de.braretix.onx.person.shared.model.startpage;

import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A component of a person's start page (news stream, entity teasers, birthdays, top news).
 */
public interface StartpageComponent extends Serializable {

    /**
     * Handles the kinds of start page components.
     *
     * @param <T> the result type
     */
    interface Visitor<T> {

        /**
         * @return the result for a component that shows nothing
         */
        T visitEmpty();

        /**
         * One overload per concrete component. A new kind of component needs a new method here,
         * which every visitor must then implement, so no kind is left unhandled at compile time.
         */
        T visit(@Nonnull WorkstreamStartpageComponent component);

        T visit(@Nonnull EntityTeaserStartpageComponent component);

        T visit(@Nonnull BirthdaysStartpageComponent component);

        T visit(@Nonnull TopNewsStartpageComponent component);
    }

    /**
     * Calls the visitor method for the kind of this component.
     */
    <T> T accept(@Nonnull Visitor<T> visitor);
}
