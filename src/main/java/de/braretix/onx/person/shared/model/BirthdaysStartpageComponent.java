/*
 * A start page component without state; its only behaviour is the visitor dispatch in accept.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

/**
 * The start page component with the upcoming birthdays.
 */
public class BirthdaysStartpageComponent implements StartpageComponent {

    private static final long serialVersionUID = 1L;

    public BirthdaysStartpageComponent() {
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        // Overload resolution picks the visit method for this type.
        return visitor.visit(this);
    }
}
