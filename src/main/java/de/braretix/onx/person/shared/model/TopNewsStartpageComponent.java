/*
 * A start page component that carries only the id of its start page. accept hands this object to
 * the visitor's TopNewsStartpageComponent overload, so a visitor handles it without instanceof
 * checks.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

/**
 * The start page component with the top news of a start page.
 */
public class TopNewsStartpageComponent implements StartpageComponent {

    private static final long serialVersionUID = 1L;

    private StartpageId _startPageId;

    protected TopNewsStartpageComponent() {
        // for serialization
    }

    public TopNewsStartpageComponent(final StartpageId startPageId) {
        _startPageId = startPageId;
    }

    public StartpageId getStartPageId() {
        return _startPageId;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        // The overload is chosen at compile time from the static type of this, so each component
        // class needs its own accept.
        return visitor.visit(this);
    }
}
