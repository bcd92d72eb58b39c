package de.braretix.onx.person.business;

/**
 * A command that changes a stored person.
 */
public abstract class PersonUpdateCommand extends PersonCommand {

    /**
     * Final, so a subclass cannot dispatch to visit(PersonInsertCommand) instead.
     */
    @Override
    public final void accept(final PersonCommandVisitor visitor) {
        visitor.visit(this);
    }
}
