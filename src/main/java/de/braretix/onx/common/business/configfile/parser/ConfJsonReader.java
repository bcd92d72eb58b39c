/*
 * Turns the text of a configuration file into a tree of nodes that each carry their file position,
 * using a streaming Jackson parser with lenient read features. The static read method opens the
 * parser and moves it onto the first token. It then hands control to a private instance whose
 * readValue recurses through objects and arrays, tagging each node with the line and column of its
 * first token. Object entries are kept as a list of key/value pairs, so their order and any
 * repeated keys survive. An empty file, content after the root value, a parse error or an I/O
 * failure all end in a LoadConfigFileException.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Reads the JSON of the configuration file into {@link ConfJsonNode}s that know their position in the
 * file. Comments, unquoted keys, trailing commas and repeated keys are allowed.
 */
public final class ConfJsonReader {

    /**
     * Shared by all reads; the features also allow single-quoted strings, which the class comment
     * does not name.
     */
    private static final JsonFactory JSON_FACTORY = JsonFactory.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
            .enable(JsonReadFeature.ALLOW_YAML_COMMENTS)
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
            .enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
            .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
            .build();

    /**
     * File name, copied into every ConfFilePosition this reader creates.
     */
    private final String _source;

    /**
     * Must sit on the first token of the value that readValue is asked to read.
     */
    private final JsonParser _parser;

    /**
     * Instances exist only inside read, one per parse.
     */
    private ConfJsonReader(@Nonnull final String source, @Nonnull final JsonParser parser) {
        _source = source;
        _parser = parser;
    }

    /**
     * @param source the name of the file, used in the positions
     * @param reader the content of the file
     * @return the single JSON value of the file
     * @throws LoadConfigFileException if the content is no valid JSON
     */
    @Nonnull
    public static ConfJsonNode read(@Nonnull final String source, @Nonnull final Reader reader) {
        try (JsonParser parser = JSON_FACTORY.createParser(reader)) {
            final ConfJsonReader confJsonReader = new ConfJsonReader(source, parser);
            // readValue works on the current token, so the parser must first be moved onto one;
            // null means the input held no token at all, e.g. only whitespace or comments.
            final JsonToken first = parser.nextToken();
            if (first == null) {
                throw new LoadConfigFileException(new ConfFilePosition(source, 1, 1), "the configuration file is empty");
            }
            final ConfJsonNode result = confJsonReader.readValue();
            // Anything after the root value, such as the second value in {} [], is rejected at the
            // position of that extra token.
            if (parser.nextToken() != null) {
                throw new LoadConfigFileException(confJsonReader.position(), "unexpected content after the end of the configuration");
            }
            return result;
        } catch (final JsonParseException e) {
            // The location may be absent, and then the exception carries no position.
            final JsonLocation l = e.getLocation();
            // getOriginalMessage leaves out Jackson's location suffix, because the position is
            // passed separately.
            throw new LoadConfigFileException(l == null ? null : new ConfFilePosition(source, l.getLineNr(), l.getColumnNr()),
                    e.getOriginalMessage(), e);
        } catch (final IOException e) {
            // An I/O failure has no position, so only the file name goes into the message.
            throw new LoadConfigFileException(null, "could not read the configuration file " + source, e);
        }
    }

    @Nonnull
    private ConfFilePosition position() {
        // Uses the start of the current token rather than the parser's read offset, so each node
        // points at where its value begins.
        final JsonLocation l = _parser.getTokenLocation();
        return new ConfFilePosition(_source, l.getLineNr(), l.getColumnNr());
    }

    /**
     * Reads the value that starts at the current token.
     */
    @Nonnull
    private ConfJsonNode readValue() throws IOException {
        // Taken before any child is read, so a map or list points at its opening bracket.
        final ConfFilePosition pos = position();
        final JsonToken token = _parser.currentToken();
        switch (token) {
            case START_OBJECT: {
                final ImmutableList.Builder<Map.Entry<StringNode, ConfJsonNode>> entries = ImmutableList.builder();
                // Each iteration leaves the parser on the last token of the entry's value, so
                // nextToken lands on the next field name or on END_OBJECT.
                for (JsonToken t = _parser.nextToken(); t != JsonToken.END_OBJECT; t = _parser.nextToken()) {
                    final StringNode key = new StringNode(position(), _parser.getCurrentName());
                    // Steps from the field name onto the value's first token, as readValue
                    // requires.
                    _parser.nextToken();
                    // Entries are appended in file order, so {a: 1, a: 2} gives two entries and
                    // neither overwrites the other.
                    entries.add(Maps.immutableEntry(key, readValue()));
                }
                return new MapNode(pos, entries.build());
            }
            case START_ARRAY: {
                final ImmutableList.Builder<ConfJsonNode> elements = ImmutableList.builder();
                // With trailing commas allowed, [1, 2,] still gives two elements.
                for (JsonToken t = _parser.nextToken(); t != JsonToken.END_ARRAY; t = _parser.nextToken()) {
                    elements.add(readValue());
                }
                return new ListNode(pos, elements.build());
            }
            case VALUE_STRING:
                return new StringNode(pos, _parser.getText());
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                // Both integers and decimals become BigDecimal, so large integers do not overflow.
                return new NumberNode(pos, _parser.getDecimalValue());
            case VALUE_TRUE:
                return new BooleanNode(pos, true);
            case VALUE_FALSE:
                return new BooleanNode(pos, false);
            case VALUE_NULL:
                return new NullNode(pos);
            default:
                // Any token that cannot start a value is reported by its token name at the token's
                // position.
                throw new LoadConfigFileException(pos, "unexpected " + token);
        }
    }
}
