/*
 * Root node of a parsed configuration file: parser code fills its lists through the add methods,
 * and checkAndAnalyze turns them into a ConfFile. Authority names come from four static enums plus
 * the declared person roles. The declared is-a hierarchies then become OR-substitutions for
 * authority variables. Action and option expressions are checked against those names, rewritten
 * with the substitutions and simplified. Each kind of entry is then filed into its own PathMatcher
 * under its path. Entity-type and person-role names are validated on the way, and the registered
 * post validators run last on the finished ConfFile.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfFilePostValidator;
import de.braretix.onx.common.business.configfile.ConfNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.right.DynamicRightCreator;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.workstream.business.WorkstreamFilterConfValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class ConfFileNode extends AbstractConfNode {
	/**
	 * Declared first and built only from enum constants, because static initializers run top-down
	 * and fields declared further down are still null while createStaticValues runs. Guava's
	 * builder throws IllegalArgumentException on a duplicate key, so two enum constants sharing a
	 * getName() value would fail class initialization.
	 */
	public static final ImmutableMap<String, AuthorityCreator> STATIC_ALL_AUTHORITIES = createStaticValues();

	/**
	 * Extra path word accepted only in configuration paths; getConfiguration adds it to the
	 * allowed words there.
	 */
	public static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";

	// deprecated words that are skipped with a warning instead of being resolved
	public static final ImmutableSet<String> IGNORED_WORDS = ImmutableSet.of("NEWSLETTER",
			"ADMIN_SEND_NEWSLETTER_TO_CURRENT_USER",
			"ADMIN_REMOVE_OBSOLETE_PERSONS",
			"GET_LINK_INFO", "PERSON_SEE_PRESENCE", "PROFILE_MODIFY_PRIVACY",
			"PROFILE_READ", "ADMIN_GET_CHAT_PASSWORD", "ADMIN_MODIFY_DEFAULT_NAVIGATION", "REPORT_VIOLATION",
			"PERSON_GREET", "GREETINGS", "ADMIN_EXPORT_MODIFIED_PERSONS", "INVITE_EXTERNAL", "ENTITY_INVITE_EXTERNAL",
			"NEWSBLOG", "NEWSBLOG_CREATE", "NEWSBLOG_READ", "NEWSBLOG_DELETE", "NEWSBLOG_UPDATE", "NEWSBLOG_ARTICLE",
			"NEWSBLOG_ARTICLE_AUTHOR",
			"ADMIN_IMPORT_I18N", "ADMIN_EXPORT_I18N", "ADMIN_SUPEROPERTY_TRANSLATION_EDIT",
			"ADMIN_SYNC_JABBER_CONTACTS",
			"CONVERSATION", "CONVERSATION_CREATE", "CONVERSATION_READ", "CONVERSATION_MODIFY", "CONVERSATION_DELETE",
			"CONNECT_USE", "CHAT_MESSAGE", "CHAT_MESSAGE_DELETE",
			"DOCUMENT_MODIFY", "DOCUMENT_DELETE", "DOCUMENT_VERSION_CREATE", "DOCUMENT_VERSION_READ",
			"DOCUMENT_VERSION_DELETE", "DOCUMENT_SHOW_ACTIONS",
			"VIDEOLINK_READ", "VIDEOLINK_CREATE", "VIDEOLINK_DELETE", "VIDEOLINK_UPDATE", "VIDEOLINK_SHOW_ACTIONS",
			"VIDEOLINK", "VIDEO",
			"WORKSTREAM_PIN",
			"WORKSTREAM_FORCE_SUBSCRIPTION_MAIL");

	public static final ImmutableSet<String> IGNORED_VARIABLES = ImmutableSet.of(
			"CONVERSATION_PARTICIPANT",
			"DOCUMENT_OWNER_OF_ALL_VERSIONS", "DOCUMENT_VERSION_AUTHOR",
			"VIDEOLINK_AUTHOR");

	/**
	 * Compared by exact, case-sensitive string match against EntityType names in checkEntityTypes.
	 */
	private static final ImmutableSet<String> FORBIDDEN_ENTITY_TYPE_NAMES = ImmutableSet.of("PROFILE",
			"ALL_ENTITIES", "ALL");

	/**
	 * Run in list order by postValidate, after the ConfFile has been fully built.
	 */
	private static final ImmutableList<ConfFilePostValidator> POST_VALIDATORS = ImmutableList.<ConfFilePostValidator> of(
																				WorkstreamFilterConfValidator.INSTANCE);

	/**
	 * Besides the six literal words, every name of StaticRoles.VALUES, StaticRight and
	 * DynamicRightCreator is barred. checkAndAnalyze puts person roles into the same name-keyed
	 * map as the static authorities, so such a role name would replace a static entry.
	 */
	private static final ImmutableSet<String> FORBIDDEN_ROLE_NAMES = ImmutableSet.<String> builder()
			.add("TRUE", "FALSE", "and", "or", "not", "null").addAll(
					FluentIterable.from(StaticRoles.VALUES).transform(StaticRole.TO_NAME)).addAll(
					FluentIterable.from(StaticRight.values()).transform(StaticRight.TO_NAME)).addAll(
					FluentIterable.from(DynamicRightCreator.values()).transform(DynamicRightCreator.TO_NAME)).build();
	private static final Logger LOG = LoggerFactory.getLogger(ConfFileNode.class);

	@Nonnull
	private static ImmutableMap<String, AuthorityCreator> createStaticValues() {
		final ImmutableMap.Builder<String, AuthorityCreator> all = ImmutableMap.builder();
		addAllEnumValues(all, StaticRight.class);
		addAllEnumValues(all, DynamicRightCreator.class);
		addAllEnumValues(all, StaticPredefinedRole.class);
		addAllEnumValues(all, StaticPermissionRole.class);
		return all.build();
	}

	/**
	 * The bound requires an enum that is also an AuthorityCreator, and the key is its getName()
	 * value rather than the enum constant's name().
	 */
	private static <E extends Enum<?> & AuthorityCreator> void addAllEnumValues(
			final ImmutableMap.Builder<String, AuthorityCreator> builder, final Class<E> clz) {
		for (final E e : clz.getEnumConstants()) {
			builder.put(e.getName(), e);
		}
	}

	/**
	 * The getters below return these lists themselves, not copies, so changes a caller makes to
	 * them change this node.
	 */
	private final List<ConfAction> _actions = Lists.newLinkedList();

	private final List<ConfAuthHierarchy> _authHierarchies = Lists.newLinkedList();

	private final List<ConfOptionsFor> _optionsFor = Lists.newLinkedList();

	private final List<ConfComponentPosList> _componentPosList = Lists.newLinkedList();

	private final List<ConfigurationFor> _configurationFor = Lists.newLinkedList();

	/**
	 * Kept free of equal entries by addEntityType; validated only when getEntityTypes is called.
	 */
	private final List<ConfEntityType> _entityTypes = Lists.newLinkedList();

	private final List<ConfPersonRole> _personRoles = Lists.newLinkedList();

	/**
	 * The position may be null.
	 */
	public ConfFileNode(@Nullable final ConfFilePosition pos) {
		super(pos);
	}

	public void addAction(final ConfAction confAction) {
		_actions.add(confAction);
	}

	@Nonnull
	public List<ConfAction> getActions() {
		return _actions;
	}

	public void addAuthHierarchy(final ConfAuthHierarchy confAuthHierarchy) {
		_authHierarchies.add(confAuthHierarchy);
	}

	@Nonnull
	public List<ConfAuthHierarchy> getAuthHierarchies() {
		return _authHierarchies;
	}

	public void addOption(final ConfOptionsFor confOptionsFor) {
		_optionsFor.add(confOptionsFor);
	}

	public void addFacilities(final ConfigurationFor facilitiesFor) {
		_configurationFor.add(facilitiesFor);
	}

	@Nonnull
	public List<ConfOptionsFor> getOptionsFor() {
		return _optionsFor;
	}

	@Nonnull
	public List<ConfigurationFor> getConfigurationFor() {
		return _configurationFor;
	}

	public void addComponentPosList(final ConfComponentPosList confComponentPosList) {
		_componentPosList.add(confComponentPosList);
	}

	@Nonnull
	public List<ConfComponentPosList> getComponentPosList() {
		return _componentPosList;
	}

	/**
	 * Maps each hierarchy's left-hand authority to every authority it is declared to be. Names are
	 * resolved through AuthorityUtil.valueOf against the given map. Only right-hand names are
	 * filtered against IGNORED_WORDS; a skipped one is logged. Any IllegalArgumentException from
	 * resolution becomes a LoadConfigFileException carrying that hierarchy's position.
	 */
	@Nonnull
	private ImmutableSetMultimap<Authority, Authority> extractAuthorityIsA(
			final Map<String, AuthorityCreator> authorities) throws LoadConfigFileException {
		final ImmutableSetMultimap.Builder<Authority, Authority> result = ImmutableSetMultimap.builder();
		for (final ConfAuthHierarchy h : getAuthHierarchies()) {
			try {
				final Authority a = AuthorityUtil.valueOf(authorities, h.getNameAndParam());
				for (final NameAndParam is : h.getIsNameParam()) {
					if (!IGNORED_WORDS.contains(is.getName())) {
						result.put(a, AuthorityUtil.valueOf(authorities, is));
					} else {
						LOG.warn("config contains deprecated option {}", is.getName());
					}
				}
			} catch (final IllegalArgumentException e) {
				throw new LoadConfigFileException(h.getPos(), e.toString(), e);
			}
		}
		return result.build();
	}

	@Nonnull
	private Map<NameAndParam, BoolExpr> extractAuthoritySubstitude(
			final ImmutableSetMultimap<Authority, Authority> replacements) {
		// a authority is present if it is presented directly or indirectly
		final ImmutableSetMultimap<Authority, Authority> inverted = replacements.inverse();
		// Example: with A is B and B is C, the inverse maps B to A and C to B. For C the queue
		// yields C, then B, then A, so C becomes or(C, B, A). B becomes or(B, A). A gets no entry
		// because nothing is declared to be A.
		final ImmutableMap.Builder<NameAndParam, BoolExpr> authoritySubstitude = ImmutableMap.builder();
		for (final Authority a : inverted.keySet()) {
			final Set<BoolExpr> or = Sets.newHashSet();
			final Queue<Authority> q = Lists.newLinkedList();
			q.add(a);
			// Breadth-first walk; the queue only grows when or.add reports a newly added variable,
			// so a variable already collected is not expanded again.
			for (Authority b = q.poll(); b != null; b = q.poll()) {
				if (or.add(BoolExpr.var(b.getNameAndParam()))) {
					q.addAll(inverted.get(b));
				}
			}
			authoritySubstitude.put(a.getNameAndParam(), BoolExpr.or(or));
		}
		return authoritySubstitude.build();
	}

	/**
	 * Stops at the first forbidden transformed value and reports it at that node's position, with
	 * the value filled into the %s of msg.
	 */
	private static <T extends ConfNode, O> void checkList(final Iterable<T> listToCheck, final Function<? super T, O> transform,
			final Set<? extends O> forbidden, final String msg) {
		for (final T t : listToCheck) {
			final O o = transform.apply(t);
			if (forbidden.contains(o)) {
				throw new LoadConfigFileException(t.getPos(), String.format(msg, o));
			}
		}
	}

	private void checkEntityTypes() throws LoadConfigFileException {
		checkList(_entityTypes, Functions.compose(EntityType.TO_NAME, ConfEntityType.GET_ENTITY_TYPE), FORBIDDEN_ENTITY_TYPE_NAMES,
				"You may not use '%s' for an entity type name.");
	}

	/**
	 * The forbidden-name check covers all roles before any length check runs. A 16-character name
	 * passes the first check but fails the second. checkAndAnalyze calls this twice, through
	 * getAllPersonRoles and getHiddenPersonRoles.
	 */
	private void checkPersonRoles() {
		checkList(_personRoles, Functions.compose(Role.TO_NAME, ConfPersonRole::getRole), FORBIDDEN_ROLE_NAMES,
				"You may not use '%s' for a role name.");
		for (final ConfPersonRole role : _personRoles) {
			final String roleName = role.getRole().getName();
			if (roleName.length() > 15) {
				throw new LoadConfigFileException(role.getPos(), "person role \"" + roleName
						+ "\" is too long, a role should have at most 15 characters");
			}
		}
	}

	/**
	 * When failOnMissingAuthorities is false, expression variables are not passed to
	 * checkVariables; unknown path words only ever produce warnings. Throws
	 * LoadConfigFileException for bad hierarchies, duplicate component types, forbidden
	 * entity-type or role names and overlong role names.
	 */
	@Nonnull
	public ConfFile checkAndAnalyze(final boolean failOnMissingAuthorities) throws LoadConfigFileException {
		// A mutable copy, so person roles can be added without touching the shared static map.
		final HashMap<String, AuthorityCreator> authorities = Maps.newHashMap(STATIC_ALL_AUTHORITIES);

		// Roles must be in the map before extractAuthorityIsA runs, because hierarchies may name
		// them.
		final ImmutableSet<PersonRole> personRoles = getAllPersonRoles();
		for (final PersonRole role : personRoles) {
			authorities.put(role.getName(), role);
		}

		final ImmutableSetMultimap<Authority, Authority> replacements = extractAuthorityIsA(authorities);
		final Map<NameAndParam, BoolExpr> authoritySubstitude = extractAuthoritySubstitude(replacements);

		final Set<String> authorityNames = authorities.keySet();

		// Allowed path words per section: items for component positions, items plus actions for
		// actions, items plus component creators for configurations, and items plus component
		// creators and rights for options.
		final Set<String> items = new HashSet<String>();
		final Set<String> itemsAndActions = new HashSet<String>();
		final Set<String> itemsAndComponents = new HashSet<String>();
		final Set<String> itemsComponentAndRights = new HashSet<String>();

		for (final ItemType i : ItemType.values()) {
			items.add(i.name());
			itemsAndActions.add(i.name());
			itemsComponentAndRights.add(i.name());
			itemsAndComponents.add(i.name());
		}
		final ImmutableSet.Builder<Enum<?>> actionBuilder = ImmutableSet.builder();
		actionBuilder.add(StaticAction.values());
		actionBuilder.add(StaticEntityAction.values());
		actionBuilder.add(StaticItemAction.values());
		actionBuilder.add(DynamicActionCreator.values());
		actionBuilder.add(StaticPermissionAction.values());

		itemsAndActions.addAll(FluentIterable.from(actionBuilder.build()).transform(Enums2.NAME).toSet());
		itemsAndComponents.addAll(ComponentTypes.allCreatorNames());
		itemsComponentAndRights.addAll(ComponentTypes.allCreatorNames());
		for (final StaticRight r : StaticRight.values()) {
			itemsComponentAndRights.add(r.getName());
		}
		for (final DynamicRightCreator d : DynamicRightCreator.values()) {
			itemsComponentAndRights.add(d.getName());
		}

		// getOptionsFor rewrites option expressions in place, so the node holds the substituted
		// forms afterwards, and getAllAuthorities below sees them.
		final PathMatcher<BoolExpr, ImmutableBoolContext> actions = getActions(authoritySubstitude, authorityNames,
				itemsAndActions, failOnMissingAuthorities);
		final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor = getOptionsFor(authoritySubstitude, authorityNames,
				itemsComponentAndRights, failOnMissingAuthorities);
		final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions = getComponentPositions(items);
		final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor = getConfiguration(itemsAndComponents);
		final ImmutableListMultimap<OptionName<?>, Object> allConfigurations = getAllConfigurations();

		// Entity-type name checks happen only here, inside getEntityTypes, after all matchers have
		// been built.
		final ConfFile result = new ConfFileImpl(actions, optionsFor, componentPositions, configurationFor, getEntityTypes(),
				allConfigurations, personRoles, getHiddenPersonRoles(), getAllAuthorities());
		postValidate(result);
		return result;
	}

	/**
	 * Runs after getOptionsFor in checkAndAnalyze, so option expressions read here are already
	 * substituted and simplified, while action expressions are the ones as parsed. Duplicate
	 * variables collapse in the resulting set.
	 */
	@Nonnull
	private ImmutableSet<NameAndParam> getAllAuthorities() {
		final Iterable<BoolExpr> boolExprsFromActions = FluentIterable.from(_actions).transform(ConfAction.GET_EXPR);
		final Iterable<BoolExpr> boolExprsFromOptions = FluentIterable.from(_optionsFor)
				.transformAndConcat(ConfOptionsFor.GET_CONF_OPTIONS).transform(ConfOption.GET_EXPR);
		return FluentIterable.from(boolExprsFromOptions).append(boolExprsFromActions)
				.transformAndConcat(BoolExpr.GET_USED_VARIABLES).toSet();
	}

	private void postValidate(final ConfFile confFile) {
		for (final ConfFilePostValidator v : POST_VALIDATORS) {
			v.validate(confFile);
		}
	}

	private static void checkAllowedWords(final Set<String> allowedWords, final List<? extends ConfPathElement> path) {
		for (final ConfPathElement pathElement : path) {
			checkAllowedWord(allowedWords, pathElement);
		}
	}

	/**
	 * Empty words and the wildcards * and ** are accepted as they are. Any other word outside the
	 * allowed set only logs a warning, and the caller still adds the path.
	 */
	private static void checkAllowedWord(final Set<String> allowedWords, final ConfPathElement pathElement) {
		final String word = pathElement.getWord();
		switch (word) {
			case "":
			case "*":
			case "**":
				break;
			default:
				if (!allowedWords.contains(word)) {
					LOG.warn("{} - The value \"{}\" is deprecated or was deleted and is getting ignored. Please remove this value from configuration.",
							pathElement.getPos(), word);
				}
		}
	}

	/**
	 * Each action's expression is substituted and simplified before being stored, so a variable B
	 * with hierarchy A is B is stored as or(B, A). The ConfAction itself keeps its original
	 * expression.
	 */
	@Nonnull
	private PathMatcher<BoolExpr, ImmutableBoolContext> getActions(final Map<NameAndParam, BoolExpr> authoritySubstitude,
			final Set<String> authorityNames, final Set<String> itemsAndActions, final boolean failOnMissingAuthorities) {
		final PathMatcher<BoolExpr, ImmutableBoolContext> actions = new PathMatcher.ReversedPathMatcher<>();
		for (final ConfAction a : getActions()) {
			if (failOnMissingAuthorities) {
				a.getExpr().checkVariables(authorityNames);
			}
			checkAllowedWords(itemsAndActions, a.getPath());
			actions.add(a.getPath(), a.getExpr().substitute(authoritySubstitude).simplify());
		}
		return actions;
	}

	/**
	 * Unlike getActions, this stores the ConfOptionsFor itself and writes the rewritten expression
	 * back into each ConfOption through setExpr.
	 */
	@Nonnull
	private PathMatcher<ConfOptionsFor, ImmutableBoolContext> getOptionsFor(final Map<NameAndParam, BoolExpr> authoritySubstitude,
			final Set<String> authorityNames, final Set<String> itemsComponentAndRights, final boolean failOnMissingAuthorities) {
		final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor = new PathMatcher.ReversedPathMatcher<>();
		for (final ConfOptionsFor os : getOptionsFor()) {
			for (final ConfOption o : os.getOptions().values()) {
				if (failOnMissingAuthorities) {
					o.getExpr().checkVariables(authorityNames);
				}
				o.setExpr(o.getExpr().substitute(authoritySubstitude).simplify());
			}
			checkAllowedWords(itemsComponentAndRights, os.getPath());
			optionsFor.add(os.getPath(), os);
		}
		return optionsFor;
	}

	/**
	 * A component type may appear only once per ConfComponentPosList, across all of that list's
	 * positions. A repeat throws at the list's position. Values keep their declared order under
	 * each position.
	 */
	@Nonnull
	private PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> getComponentPositions(
			final Set<String> items) {
		final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions = new PathMatcher.ReversedPathMatcher<>();
		for (final ConfComponentPosList l : getComponentPosList()) {
			final ImmutableListMultimap.Builder<ComponentPosition, ConfComponentType> components = ImmutableListMultimap.builder();
			final HashSet<ComponentType> used = new HashSet<ComponentType>();
			for (final ConfComponentPos confPos : l.getComponentPos()) {
				for (final ConfComponentType confComponentType : confPos.getComponentTypes()) {
					final ComponentType componentType = confComponentType.getComponentType();
					if (!used.add(componentType)) {
						throw new LoadConfigFileException(l.getPos(), "the component type " + componentType
								+ " is used multiple which is not allowed");
					}
					components.putAll(confPos.getComponentPosition(), confComponentType);
				}
			}
			checkAllowedWords(items, l.getPath());
			componentPositions.add(l.getPath(), components.build());
		}
		return componentPositions;
	}

	/**
	 * Adds GLOBAL_SETTINGS to the given words so it is accepted as a path word here.
	 */
	@Nonnull
	private PathMatcher<ConfigurationFor, ImmutableBoolContext> getConfiguration(final Set<String> items) {
		final ImmutableSet<String> words = ImmutableSet.<String> builder().addAll(items).add(GLOBAL_SETTINGS).build();
		final PathMatcher<ConfigurationFor, ImmutableBoolContext> entityConfiguration = new PathMatcher.ReversedPathMatcher<>();
		for (final ConfigurationFor f : getConfigurationFor()) {
			checkAllowedWords(words, f.getPath());
			entityConfiguration.add(f.getPath(), f);
		}
		return entityConfiguration;
	}

	/**
	 * Merges the options of every configuration entry regardless of path, in declaration order.
	 * Being a list multimap, it keeps one value per entry when several entries set the same
	 * option.
	 */
	@Nonnull
	private ImmutableListMultimap<OptionName<?>, Object> getAllConfigurations() {
		final ImmutableListMultimap.Builder<OptionName<?>, Object> result = ImmutableListMultimap.builder();
		for (final ConfigurationFor f : getConfigurationFor()) {
			result.putAll(Multimaps.forMap(f.getOptions()));
		}
		return result.build();
	}

	public void addEntityType(final ConfEntityType entityType) {
		// Prevent duplicates
		_entityTypes.removeAll(ImmutableSet.of(entityType));
		_entityTypes.add(entityType);
	}

	@Nonnull
	@VisibleForTesting
	ImmutableSet<EntityType> getEntityTypes() {
		checkEntityTypes();
		return FluentIterable.from(_entityTypes).transform(ConfEntityType.GET_ENTITY_TYPE).toSet();
	}

	public void addPersonRole(final ConfPersonRole role) {
		// Prevent duplicates
		_personRoles.removeAll(ImmutableSet.of(role));
		_personRoles.add(role);
	}

	@Nonnull
	@VisibleForTesting
	ImmutableSet<PersonRole> getAllPersonRoles() {
		checkPersonRoles();
		return FluentIterable.from(_personRoles).transform(ConfPersonRole::getRole).toSet();
	}

	@Nonnull
	@VisibleForTesting
	ImmutableSet<PersonRole> getHiddenPersonRoles() {
		checkPersonRoles();
		return FluentIterable.from(_personRoles).filter(ConfPersonRole::isHidden).transform(ConfPersonRole::getRole).toSet();
	}
}
