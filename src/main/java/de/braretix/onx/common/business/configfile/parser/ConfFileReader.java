/*
 * Reads the file with `ConfJsonReader` and walks the top-level sections in file order. Each entry
 * becomes a `ConfStatement`, which `add` hands to the single `ConfFileNode` being filled. Sections
 * are read as an entry list, so a section name may repeat and each occurrence is processed.
 * Unknown sections, bad enum names and malformed paths or expressions raise
 * `LoadConfigFileException` with the node's position. Deprecated words are only logged, and the
 * entry or option holding them is skipped. A new reader is created per call, and its only state is
 * the node it fills.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a configuration file into a {@link ConfFileNode}. The file is one JSON object with these
 * sections (each may occur several times):
 *
 * <pre>
 * {
 *   "ENTITY_TYPES": ["GROUP", "TOPIC"],
 *   "PERSON_ROLES": ["EMPLOYEE", {"NAME": "EXTERNAL", "HIDDEN": true}],
 *   "AUTHORITY_HIERARCHY": {"ENTITY_ADMIN": ["ENTITY_MEMBER"]},
 *   "ACTIONS": {"ENTITY(GROUP)/ENTITY_CREATE": "EMPLOYEE or ADMIN"},
 *   "OPTIONS": {"ENTITY(GROUP)/ENTITY_PRIVACY_READ": {"ENTITY_MEMBER": "TRUE",
 *                                                   "EMPLOYEE": {"EXPR": "TRUE", "MODIFIER": "DEFAULT"}}},
 *   "COMPONENTS": {"ENTITY(GROUP)": {"CENTER": ["WORKSTREAM", {"TYPE": "CHILD_ENTITIES(TOPIC)", "DEFAULT_VISIBLE": false}]}},
 *   "CONFIGURATION": {"GLOBAL_SETTINGS": {"EDITOR_TOOLBAR": "basic"}, "ENTITY(GROUP)": {"ICON": "GROUP"}}
 * }
 * </pre>
 *
 * The keys of ACTIONS, OPTIONS, COMPONENTS and CONFIGURATION are paths and the expressions are boolean
 * expressions over authorities, both as read by {@link BoolExprParser}.
 */
@ParametersAreNonnullByDefault
public final class ConfFileReader {

    /**
     * Section names are compile-time constants so that `readSection` can use them as switch cases;
     * matching is exact and case-sensitive.
     */
    public static final String ENTITY_TYPES = "ENTITY_TYPES";

    public static final String PERSON_ROLES = "PERSON_ROLES";

    public static final String AUTHORITY_HIERARCHY = "AUTHORITY_HIERARCHY";

    public static final String ACTIONS = "ACTIONS";

    public static final String OPTIONS = "OPTIONS";

    public static final String COMPONENTS = "COMPONENTS";

    public static final String CONFIGURATION = "CONFIGURATION";

    private static final Logger LOG = LoggerFactory.getLogger(ConfFileReader.class);

    /**
     * The node that every statement is added to, and which `read` returns.
     */
    private final ConfFileNode _result;

    private ConfFileReader(final ConfFileNode result) {
        _result = result;
    }

    /**
     * @param source the name of the file, used in error messages
     * @param reader the content of the file
     * @throws LoadConfigFileException if the file is not valid
     */
    @Nonnull
    public static ConfFileNode read(final String source, final Reader reader) {
        final ConfJsonNode json = ConfJsonReader.read(source, reader);
        final ConfFileReader confFileReader = new ConfFileReader(new ConfFileNode(json.getPos()));
        // Fails through `assertMap` unless the top-level JSON value is an object.
        for (final Map.Entry<StringNode, ConfJsonNode> section : json.assertMap().entryList()) {
            confFileReader.readSection(section.getKey(), section.getValue());
        }
        return confFileReader._result;
    }

    private void readSection(final StringNode name, final ConfJsonNode value) {
        // The default case throws, so a misspelled section name stops loading instead of being
        // ignored.
        switch (name.getValue()) {
            case ENTITY_TYPES:
                for (final ConfJsonNode e : value.assertList()) {
                    add(new ConfEntityType(e.getPos(), EntityType.valueOf(e.assertString().getValue())));
                }
                break;
            case PERSON_ROLES:
                for (final ConfJsonNode e : value.assertList()) {
                    readPersonRole(e);
                }
                break;
            case AUTHORITY_HIERARCHY:
                for (final Map.Entry<StringNode, ConfJsonNode> e : value.assertMap().entryList()) {
                    readAuthHierarchy(e.getKey(), e.getValue());
                }
                break;
            case ACTIONS:
                for (final Map.Entry<StringNode, ConfJsonNode> e : value.assertMap().entryList()) {
                    final ImmutableList<ConfPathElement> path = readPath(e.getKey());
                    // A null path means a deprecated word was found, so the whole entry is dropped
                    // and its expression is never parsed.
                    if (path != null) {
                        add(new ConfAction(e.getKey().getPos(), path, readExpr(e.getValue())));
                    }
                }
                break;
            case OPTIONS:
                for (final Map.Entry<StringNode, ConfJsonNode> e : value.assertMap().entryList()) {
                    readOptions(e.getKey(), e.getValue());
                }
                break;
            case COMPONENTS:
                for (final Map.Entry<StringNode, ConfJsonNode> e : value.assertMap().entryList()) {
                    readComponents(e.getKey(), e.getValue());
                }
                break;
            case CONFIGURATION:
                for (final Map.Entry<StringNode, ConfJsonNode> e : value.assertMap().entryList()) {
                    readConfiguration(e.getKey(), e.getValue());
                }
                break;
            default:
                throw new LoadConfigFileException(name.getPos(), "unknown section \"" + name.getValue() + "\"");
        }
    }

    private void add(final ConfStatement statement) {
        // The statement chooses which `ConfFileNode` method stores it, so no type switch is needed
        // here.
        statement.addTo(_result);
    }

    private void readPersonRole(final ConfJsonNode node) {
        // A role is either a plain name, which is never hidden, or a map with a required NAME and
        // an optional HIDDEN. For example, {"NAME": "EXTERNAL", "HIDDEN": true} gives a hidden
        // role.
        if (node instanceof MapNode) {
            final MapNode m = (MapNode) node;
            final ConfJsonNode name = single(m, "NAME", true);
            final ConfJsonNode hidden = single(m, "HIDDEN", false);
            add(new ConfPersonRole(node.getPos(), PersonRole.valueOf(name.assertString().getValue()),
                    hidden != null && hidden.assertBoolean().getValue().booleanValue()));
        } else {
            add(new ConfPersonRole(node.getPos(), PersonRole.valueOf(node.assertString().getValue()), false));
        }
    }

    private void readAuthHierarchy(final StringNode key, final ConfJsonNode value) {
        final NameAndParam authority = readNameAndParam(key);
        // A deprecated authority on the left drops the whole hierarchy entry.
        if (ConfFileNode.IGNORED_WORDS.contains(authority.getName())) {
            LOG.warn("{} - config contains deprecated option {}", key.getPos(), authority.getName());
            return;
        }
        final ImmutableList.Builder<NameAndParam> isList = ImmutableList.builder();
        // `asList` accepts a single string as well as a list, so "ENTITY_ADMIN": "ENTITY_MEMBER"
        // is read like ["ENTITY_MEMBER"].
        for (final ConfJsonNode is : asList(value)) {
            isList.add(readNameAndParam(is.assertString()));
        }
        add(new ConfAuthHierarchy(key.getPos(), authority, isList.build()));
    }

    private void readOptions(final StringNode key, final ConfJsonNode value) {
        // A deprecated word in the path drops the whole block. A deprecated option name below
        // drops only that option and keeps the rest.
        final ImmutableList<ConfPathElement> path = readPath(key);
        if (path == null) {
            return;
        }
        final ConfOptionsFor optionsFor = new ConfOptionsFor(key.getPos(), path);
        for (final Map.Entry<StringNode, ConfJsonNode> o : value.assertMap().entryList()) {
            final String name = o.getKey().getValue();
            if (ConfFileNode.IGNORED_WORDS.contains(name)) {
                LOG.warn("{} - config contains deprecated option {}", o.getKey().getPos(), name);
                continue;
            }
            final ConfJsonNode optionValue = o.getValue();
            // The long form needs EXPR, and MODIFIER defaults to NONE. The short form is just the
            // expression, given as a string or a JSON boolean.
            if (optionValue instanceof MapNode) {
                final MapNode m = (MapNode) optionValue;
                final ConfJsonNode expr = single(m, "EXPR", true);
                final ConfJsonNode modifier = single(m, "MODIFIER", false);
                optionsFor.addOption(new ConfOption(o.getKey().getPos(), name, readExpr(expr),
                        modifier == null ? AuthorityModel.Modifier.NONE
                                : readEnum(AuthorityModel.Modifier.class, modifier.assertString())));
            } else {
                optionsFor.addOption(new ConfOption(o.getKey().getPos(), name, readExpr(optionValue), AuthorityModel.Modifier.NONE));
            }
        }
        // Added even if every option was skipped, leaving an options block with no options for the
        // path.
        add(optionsFor);
    }

    private void readComponents(final StringNode key, final ConfJsonNode value) {
        final ImmutableList<ConfPathElement> path = readPath(key);
        if (path == null) {
            return;
        }
        final ImmutableList.Builder<ConfComponentPos> positions = ImmutableList.builder();
        for (final Map.Entry<StringNode, ConfJsonNode> p : value.assertMap().entryList()) {
            // Each key must name a `ComponentPosition` constant exactly. The value is one
            // component or a list of them, and they keep their file order.
            final ComponentPosition position = readEnum(ComponentPosition.class, p.getKey());
            final ImmutableList.Builder<ConfComponentType> types = ImmutableList.builder();
            for (final ConfJsonNode t : asList(p.getValue())) {
                types.add(readComponentType(t));
            }
            positions.add(new ConfComponentPos(p.getKey().getPos(), position, types.build()));
        }
        add(new ConfComponentPosList(key.getPos(), path, positions.build()));
    }

    @Nonnull
    private ConfComponentType readComponentType(final ConfJsonNode node) {
        final StringNode type;
        // Stays true for a plain string entry and for a map without DEFAULT_VISIBLE.
        boolean defaultVisible = true;
        if (node instanceof MapNode) {
            final MapNode m = (MapNode) node;
            type = single(m, "TYPE", true).assertString();
            final ConfJsonNode visible = single(m, "DEFAULT_VISIBLE", false);
            if (visible != null) {
                defaultVisible = visible.assertBoolean().getValue().booleanValue();
            }
        } else {
            type = node.assertString();
        }
        // "CHILD_ENTITIES(TOPIC)" splits into name CHILD_ENTITIES and parameter TOPIC, which are
        // then resolved together.
        final NameAndParam nameAndParam = readNameAndParam(type);
        try {
            return new ConfComponentType(node.getPos(), ComponentTypes.valueOf(nameAndParam.getName(), nameAndParam.getParam()),
                    defaultVisible);
        } catch (final IllegalArgumentException e) {
            // Turns the lookup failure into a load error that carries the entry's position.
            throw new LoadConfigFileException(node.getPos(), "unknown component type " + nameAndParam, e);
        }
    }

    private void readConfiguration(final StringNode key, final ConfJsonNode value) {
        final ImmutableList<ConfPathElement> path = readPath(key);
        if (path == null) {
            return;
        }
        final ConfigurationFor configurationFor = new ConfigurationFor(key.getPos(), path);
        for (final Map.Entry<StringNode, ConfJsonNode> o : value.assertMap().entryList()) {
            // Values are passed on as raw JSON, together with the key's position;
            // `ConfigurationFor.addOption` interprets them.
            configurationFor.addOption(o.getKey().getValue(), o.getValue(), o.getKey().getPos());
        }
        add(configurationFor);
    }

    /**
     * @return the path, or null if it contains a deprecated word and is to be skipped
     */
    @CheckForNull
    private static ImmutableList<ConfPathElement> readPath(final StringNode key) {
        // Errors from `parsePath` propagate unchanged. Only the words of the elements are checked
        // below, not their conditions.
        final ImmutableList<ConfPathElement> path = BoolExprParser.parsePath(key.getValue(), key.getPos());
        for (final ConfPathElement e : path) {
            if (ConfFileNode.IGNORED_WORDS.contains(e.getWord())) {
                LOG.warn("{} - config contains deprecated option {}, the entry is ignored", key.getPos(), e.getWord());
                return null;
            }
        }
        return path;
    }

    @Nonnull
    private static BoolExpr readExpr(final ConfJsonNode node) {
        // A JSON true or false is taken as a constant; any other value must be a string holding an
        // expression.
        if (node instanceof BooleanNode) {
            return BoolExpr.valueOf(((BooleanNode) node).getValue().booleanValue());
        }
        return BoolExprParser.parseExpr(node.assertString().getValue(), node.getPos());
    }

    /**
     * Reads {@code NAME} or {@code NAME(param)}.
     */
    @Nonnull
    private static NameAndParam readNameAndParam(final StringNode node) {
        // Trimming first lets surrounding spaces pass. For " ENTITY_ADMIN ( GROUP ) ", the trimmed
        // string has '(' at index 13, giving name "ENTITY_ADMIN" and parameter "GROUP" after each
        // part is trimmed.
        final String s = node.getValue().trim();
        final int open = s.indexOf('(');
        if (open < 0) {
            return new NameAndParam(s, null);
        }
        // Rejects "(X)", which has no name, and "A(B", which has no closing parenthesis.
        if (!s.endsWith(")") || open == 0) {
            throw new LoadConfigFileException(node.getPos(), "\"" + s + "\" is no name with a parameter");
        }
        // Everything between the first '(' and the final ')' becomes the parameter, so "A(B(C))"
        // gives parameter "B(C)" and "A()" gives an empty parameter, not null.
        return new NameAndParam(s.substring(0, open).trim(), s.substring(open + 1, s.length() - 1).trim());
    }

    /**
     * `Enum.valueOf` is exact and case-sensitive. A name that is no constant becomes a load error
     * naming the enum's simple class name and the value.
     */
    @Nonnull
    private static <E extends Enum<E>> E readEnum(final Class<E> clz, final StringNode node) {
        try {
            return Enum.valueOf(clz, node.getValue());
        } catch (final IllegalArgumentException e) {
            throw new LoadConfigFileException(node.getPos(), "unknown " + clz.getSimpleName() + " \"" + node.getValue() + "\"", e);
        }
    }

    /**
     * @return a list as it is, any other value as a list of one element
     */
    @Nonnull
    private static List<ConfJsonNode> asList(final ConfJsonNode node) {
        // Lets sections accept either a single value or a list of values.
        return node instanceof ListNode ? ((ListNode) node).getElements() : ImmutableList.of(node);
    }

    /**
     * Returns null only for an optional key that is absent. A key given twice in the same JSON
     * object fails at the position of its second occurrence, for example the second "NAME" in
     * {"NAME": "A", "NAME": "B"}.
     */
    @CheckForNull
    private static ConfJsonNode single(final MapNode map, final String key, final boolean required) {
        final ImmutableList<ConfJsonNode> values = map.get(StringNode.create(key));
        if (values.isEmpty()) {
            if (required) {
                throw new LoadConfigFileException(map.getPos(), "\"" + key + "\" is missing");
            }
            return null;
        }
        if (values.size() > 1) {
            final ConfFilePosition pos = values.get(1).getPos();
            throw new LoadConfigFileException(pos, "\"" + key + "\" is set more than once");
        }
        return values.get(0);
    }
}
