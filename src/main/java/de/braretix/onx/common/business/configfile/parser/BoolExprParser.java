/*
 * Parses one string by recursive descent, with a single cursor `_index` that every helper moves
 * forward and never resets, so each instance serves exactly one text. `parseExpr` runs `parseOr`
 * and then demands that only whitespace remains. `parsePath` loops: it reads a word, then an
 * optional condition in parentheses, then a `/`. Precedence comes from how the calls nest:
 * `parseOr` calls `parseAnd`, which calls `parseNot`, which calls `parsePrimary`, and
 * `parsePrimary` recurses back into `parseOr` for parentheses. Every failure goes through `error`,
 * which reports the 1-based cursor position and the whole text.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the boolean expressions and the paths of the configuration file.
 * <p>
 * Expressions: {@code TRUE}, {@code FALSE}, variables {@code NAME} or {@code NAME(param)}, {@code not}
 * (or {@code !}), {@code and} (or {@code &&}), {@code or} (or {@code ||}) and parentheses; {@code and}
 * binds stronger than {@code or}. Variables of {@link ConfFileNode#IGNORED_VARIABLES} are read as
 * {@code FALSE}.
 * <p>
 * Paths: words separated by {@code /}, each optionally followed by a condition in parentheses, e.g.
 * {@code ENTITY(GROUP or TOPIC)/ENTITY_VERSION/**}.
 */
public final class BoolExprParser {

    /**
     * Used only to warn about variables in `ConfFileNode.IGNORED_VARIABLES`.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BoolExprParser.class);

    private final String _text;

    private final ConfFilePosition _pos;

    /**
     * Cursor into `_text`, starting at 0; any value at or past the length counts as the end (see
     * `atEnd`).
     */
    private int _index;

    private BoolExprParser(@Nonnull final String text, @Nullable final ConfFilePosition pos) {
        _text = text;
        _pos = pos;
    }

    /**
     * @throws LoadConfigFileException if the text is no valid expression
     */
    @Nonnull
    public static BoolExpr parseExpr(@Nonnull final String text, @Nullable final ConfFilePosition pos) {
        final BoolExprParser parser = new BoolExprParser(text, pos);
        // `parseOr` stops at the first token it cannot consume, so leftovers are caught here. For
        // "A B", the cursor stops at index 2, which is reported as "unexpected 'B'" at character
        // 3.
        final BoolExpr result = parser.parseOr();
        parser.skipWhitespace();
        if (!parser.atEnd()) {
            throw parser.error("unexpected '" + parser._text.substring(parser._index) + "'");
        }
        return result;
    }

    /**
     * @throws LoadConfigFileException if the text is no valid path
     */
    @Nonnull
    public static ImmutableList<ConfPathElement> parsePath(@Nonnull final String text, @Nullable final ConfFilePosition pos) {
        final ImmutableList.Builder<ConfPathElement> result = ImmutableList.builder();
        final BoolExprParser parser = new BoolExprParser(text, pos);
        while (true) {
            parser.skipWhitespace();
            final String word = parser.readPathWord();
            BoolExpr condition = null;
            parser.skipWhitespace();
            if (parser.peek('(')) {
                // Consumes the '(' here because the condition is a full expression, read by
                // `parseOr` and closed by `expect(')')`.
                parser._index++;
                condition = parser.parseOr();
                parser.expect(')');
                parser.skipWhitespace();
            }
            // empty words (a leading or doubled '/') carry nothing
            if (!word.isEmpty() || condition != null) {
                // A condition without a word, as in "(A)", still makes an element. An empty text
                // gives an empty list, and "A/" gives just A, because the word after the trailing
                // '/' is empty.
                result.add(new ConfPathElement(pos, word, condition));
            }
            if (parser.atEnd()) {
                return result.build();
            }
            // Any other character after a complete element fails here with "'/' expected".
            parser.expect('/');
        }
    }

    @Nonnull
    private BoolExpr parseOr() {
        // Operands are collected flat, so "A or B or C" becomes one or-node with three children
        // rather than nested pairs.
        final List<BoolExpr> exprs = new ArrayList<>();
        exprs.add(parseAnd());
        while (readOperator("or", "||")) {
            exprs.add(parseAnd());
        }
        // A single operand is returned as it is, so a plain variable is not wrapped in a
        // one-element or-node.
        return exprs.size() == 1 ? exprs.get(0) : BoolExpr.or(_pos, exprs);
    }

    @Nonnull
    private BoolExpr parseAnd() {
        // Same flat collection as `parseOr`. Because `parseAnd` sits one level lower, "A or B and
        // C" groups as A or (B and C).
        final List<BoolExpr> exprs = new ArrayList<>();
        exprs.add(parseNot());
        while (readOperator("and", "&&")) {
            exprs.add(parseNot());
        }
        return exprs.size() == 1 ? exprs.get(0) : BoolExpr.and(_pos, exprs);
    }

    @Nonnull
    private BoolExpr parseNot() {
        // The recursion lets negations stack, so "not not A" gives not(not(A)). Since `parseNot`
        // sits below `parseAnd`, "!A and B" means (not A) and B.
        if (readOperator("not", "!")) {
            return BoolExpr.not(parseNot());
        }
        return parsePrimary();
    }

    @Nonnull
    private BoolExpr parsePrimary() {
        // An empty name below means the cursor sits at the end or on a character that cannot start
        // a name. For example, "A and" ends with "unexpected end of the expression".
        skipWhitespace();
        if (peek('(')) {
            _index++;
            final BoolExpr result = parseOr();
            expect(')');
            return result;
        }
        final String name = readName();
        if (name.isEmpty()) {
            throw error(atEnd() ? "unexpected end of the expression" : "unexpected '" + _text.charAt(_index) + "'");
        }
        String param = null;
        skipWhitespace();
        // Whitespace before the parenthesis was skipped on the previous line, so "A (B)" is also
        // variable A with parameter B. Only one name is allowed inside the parentheses.
        if (peek('(')) {
            _index++;
            skipWhitespace();
            param = readName();
            if (param.isEmpty()) {
                throw error("missing parameter of " + name);
            }
            expect(')');
        }
        // TRUE and FALSE are constants only without a parameter; "TRUE(x)" becomes an ordinary
        // variable.
        if (param == null && "TRUE".equals(name)) {
            return BoolExpr.TRUE;
        }
        if (param == null && "FALSE".equals(name)) {
            return BoolExpr.FALSE;
        }
        // The ignored list is checked by name alone, so a deprecated variable is dropped whether
        // or not it has a parameter.
        if (ConfFileNode.IGNORED_VARIABLES.contains(name)) {
            LOG.warn("{} - The variable \"{}\" is deprecated and is read as FALSE. Please remove it from the configuration.",
                    _pos, name);
            return BoolExpr.FALSE;
        }
        return BoolExpr.var(_pos, new NameAndParam(name, param));
    }

    /**
     * Reads a keyword (followed by no name character) or a symbol operator.
     */
    private boolean readOperator(@Nonnull final String keyword, @Nonnull final String symbol) {
        // The symbol is tried first. `startsWith` is case-sensitive, so "AND" is a variable name,
        // not an operator.
        skipWhitespace();
        if (_text.startsWith(symbol, _index)) {
            _index += symbol.length();
            return true;
        }
        if (_text.startsWith(keyword, _index)) {
            final int end = _index + keyword.length();
            // The keyword must not run into a name character, so the "or" at the start of "order"
            // stays part of the name. Operators are only looked for after a complete operand, so
            // the keyword's start is always a boundary.
            if (end == _text.length() || !isNameChar(_text.charAt(end))) {
                _index = end;
                return true;
            }
        }
        return false;
    }

    @Nonnull
    private String readName() {
        // Returns "" without moving the cursor when the current character is no name character;
        // callers check for the empty result.
        final int start = _index;
        while (!atEnd() && isNameChar(_text.charAt(_index))) {
            _index++;
        }
        return _text.substring(start, _index);
    }

    @Nonnull
    private String readPathWord() {
        // Same as `readName` but also accepts '*'. Since '*' is no name character, "**" can appear
        // in paths but not in expressions.
        final int start = _index;
        while (!atEnd() && (isNameChar(_text.charAt(_index)) || _text.charAt(_index) == '*')) {
            _index++;
        }
        return _text.substring(start, _index);
    }

    private static boolean isNameChar(final char c) {
        // `Character.isLetterOrDigit` also accepts non-ASCII letters and digits.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    private void expect(final char c) {
        // Skipping whitespace first lets ")" and "/" follow spaces.
        skipWhitespace();
        if (!peek(c)) {
            throw error("'" + c + "' expected");
        }
        _index++;
    }

    private boolean peek(final char c) {
        return !atEnd() && _text.charAt(_index) == c;
    }

    private boolean atEnd() {
        return _index >= _text.length();
    }

    private void skipWhitespace() {
        while (!atEnd() && Character.isWhitespace(_text.charAt(_index))) {
            _index++;
        }
    }

    @Nonnull
    private LoadConfigFileException error(@Nonnull final String message) {
        // `_index + 1` turns the 0-based cursor into a 1-based position: a failure at index 2
        // reads "at character 3".
        return new LoadConfigFileException(_pos, message + " at character " + (_index + 1) + " of \"" + _text + "\"");
    }
}
