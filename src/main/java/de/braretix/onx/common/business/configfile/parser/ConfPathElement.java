package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One element of a path pattern of the configuration file: a word ("ENTITY", "WIKI_READ", "*", "**")
 * and optionally a condition on the context of the path element, e.g. {@code ENTITY(GROUP or EVENT)}.
 */
public final class ConfPathElement extends AbstractConfNode {

    /**
     * Also the wildcards "*" and "**", which are checked against the deprecated words like any
     * other word.
     */
    private final String _word;

    /**
     * Null means the element matches in every context.
     */
    @Nullable
    private final BoolExpr _condition;

    public ConfPathElement(@Nullable final ConfFilePosition pos, @Nonnull final String word, @Nullable final BoolExpr condition) {
        super(pos);
        _word = word;
        _condition = condition;
    }

    @Nonnull
    public String getWord() {
        return _word;
    }

    /**
     * @return the condition, null if the element matches every context
     */
    @CheckForNull
    public BoolExpr getCondition() {
        return _condition;
    }

    @Override
    public String toString() {
        // Prints the element in its file form, with the condition inside parentheses.
        return _condition == null ? _word : _word + "(" + _condition + ")";
    }
}
