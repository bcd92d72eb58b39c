/*
 * Holds the nodes leading from the validated bean to a violated property as an immutable list,
 * iterated in that order. Equality and hash code come from the node list alone, and toString joins
 * the node texts into a readable path.
 */
package de.braretix.onx.validation.shared.model;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The path from the validated bean to the property a {@link JucoConstraintViolation} is about.
 */
public final class JucoValidationPath implements Iterable<JucoValidationNode>, Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableList<JucoValidationNode> _nodes;

    /**
     * For serialization.
     */
    @SuppressWarnings("unused")
    private JucoValidationPath() {
        // for GWT serialization
    }

    public JucoValidationPath(@Nonnull final ImmutableList<JucoValidationNode> nodes) {
        _nodes = nodes;
    }

    @Override
    public Iterator<JucoValidationNode> iterator() {
        return _nodes.iterator();
    }

    @Override
    public int hashCode() {
        return _nodes.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof JucoValidationPath && _nodes.equals(((JucoValidationPath) obj)._nodes));
    }

    /**
     * @return the named nodes joined by '.', e.g. {@code reviewer.personId[2]}
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        for (final JucoValidationNode node : _nodes) {
            final String s = node.toString();
            // A node with neither name nor index prints as empty and is skipped, so the unnamed
            // bean node adds no leading or doubled dot.
            if (s.isEmpty()) {
                continue;
            }
            // An index-only node such as "[2]" attaches to the previous text without a dot:
            // reviewer, then [2], gives reviewer[2].
            if (result.length() > 0 && !s.startsWith("[")) {
                result.append('.');
            }
            result.append(s);
        }
        return result.toString();
    }
}
