/*
 * Marks the workstream as a start page component that holds no state of its own; accept passes
 * this instance to the visitor's matching visit overload.
 */
package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The workstream (news stream) on the start page.
 */
public class WorkstreamStartpageComponent implements StartpageComponent, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public <T> T accept(@Nonnull final StartpageComponent.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
