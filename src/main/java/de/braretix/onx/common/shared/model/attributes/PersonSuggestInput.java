package de.braretix.onx.common.shared.model.attributes;

/**
 * An input that suggests persons; the values are person ids.
 */
public class PersonSuggestInput implements Input {

    private static final long serialVersionUID = 1L;

    /**
     * Holds no state, so all instances behave alike.
     */
    public PersonSuggestInput() {
        // no settings
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
