package de.braretix.onx.validation.shared.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * One element of a {@link JucoValidationPath}: a property name and, for an element of a list, its
 * index.
 */
public final class JucoValidationNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;

    private Integer _index;

    /**
     * For serialization.
     */
    @SuppressWarnings("unused")
    private JucoValidationNode() {
        // for GWT serialization
    }

    public JucoValidationNode(@Nullable final String name, @Nullable final Integer index) {
        _name = name;
        _index = index;
    }

    /**
     * @return the name of the property, null for a node without name (such as the validated bean)
     */
    @CheckForNull
    public String getName() {
        return _name;
    }

    /**
     * @return the index of the element, null if the node is no list element
     */
    @CheckForNull
    public Integer getIndex() {
        return _index;
    }

    @Override
    public int hashCode() {
        // Must agree with equals: a null name or index counts as 0. Example: name "a" without
        // index gives 31 * 97 = 3007.
        return 31 * (_name == null ? 0 : _name.hashCode()) + (_index == null ? 0 : _index.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JucoValidationNode)) {
            return false;
        }
        final JucoValidationNode other = (JucoValidationNode) obj;
        // Null-safe comparison of both fields; "a" without index differs from "a" with index 0.
        return (_name == null ? other._name == null : _name.equals(other._name))
                && (_index == null ? other._index == null : _index.equals(other._index));
    }

    /**
     * @return the name followed by the index in brackets, e.g. {@code personId[2]}
     */
    @Override
    public String toString() {
        // A nameless node prints as its bare index, e.g. "[2]", and a node with neither prints as
        // "".
        final String name = _name == null ? "" : _name;
        return _index == null ? name : name + "[" + _index + "]";
    }
}
