package de.braretix.onx.person.business;

/**
 * A command that creates a new person.
 */
public abstract class PersonInsertCommand extends PersonCommand {

    /**
     * Final, so a subclass cannot dispatch to visit(PersonUpdateCommand) instead.
     */
    @Override
    public final void accept(final PersonCommandVisitor visitor) {
        visitor.visit(this);
    }
}
