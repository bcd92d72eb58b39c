package de.braretix.onx.common.shared.model.attributes;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A drop down of configured values; their texts are translated (see SelectOptionMessage).
 */
public class SelectionInput implements Input {

    private static final long serialVersionUID = 1L;

    private ImmutableList<String> _values;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected SelectionInput() {
        // For serialization
    }

    public SelectionInput(@Nonnull final List<String> values) {
        // Copied, so changes to the caller's list do not reach the input. The order and duplicates
        // are kept, and a null element throws NullPointerException.
        _values = ImmutableList.copyOf(values);
    }

    /**
     * @return the values to choose from, in their configured order
     */
    @Nonnull
    public ImmutableList<String> getValues() {
        return _values;
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
