/*
 * Multi-line text input whose allowed length range is kept by the superclass; accept dispatches to
 * the visitor's TextAreaInput overload.
 */
package de.braretix.onx.common.shared.model.attributes;

import javax.annotation.Nonnull;

/**
 * A multi line text input.
 */
public class TextAreaInput extends AbstractTextInput {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected TextAreaInput() {
        super();
    }

    public TextAreaInput(@Nonnull final Range range) {
        super(range);
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
