package de.braretix.onx.common.shared.model.attributes;

import javax.annotation.Nonnull;

/**
 * A single line text input.
 */
public class TextInput extends AbstractTextInput {

    /**
     * A text input with the default length range.
     */
    public static final TextInput DEFAULT_TEXT_INPUT = new TextInput(DEFAULT_RANGE);

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected TextInput() {
        super();
    }

    /**
     * The caller must pass a range; DEFAULT_TEXT_INPUT is the shared instance with DEFAULT_RANGE.
     */
    public TextInput(@Nonnull final Range range) {
        super(range);
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
