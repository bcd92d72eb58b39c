package de.braretix.onx.person.business;

import javax.annotation.Nonnull;

/**
 * Handles the kinds of {@link PersonCommand}.
 */
public interface PersonCommandVisitor {

    /**
     * Overloads: each command's accept calls the one matching its own kind.
     */
    void visit(@Nonnull PersonUpdateCommand update);

    void visit(@Nonnull PersonInsertCommand insert);
}
