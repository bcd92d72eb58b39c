/*
 * Turns parsed configuration-file nodes (ConfJsonNode) into typed values and domain models. Each
 * instance supplies convertInternal, and callers go through convert, which runs it, then applies
 * the optional validator, and rewraps any other RuntimeException as an OptionTypeException
 * carrying the node's file position. The helpers readOptionalFromMap, readFromMapWithDefault and
 * readRequiredFromMap fetch one key from a MapNode and hand its value to a given type. The
 * factories enumType, listType, setType, mapType and optionalType build new types from element
 * types. The public constants compose these pieces, so a nested structure such as a list of
 * workstream filter maps is converted by recursive convert calls, each failing with its own
 * position. Constants are initialized in declaration order, so a constant passed directly into
 * another constant's initializer must be declared above it; references made inside convertInternal
 * are resolved only when a conversion runs.
 */
package de.braretix.onx.container.business;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.collect.Iterables.getLast;
import static de.braretix.onx.common.shared.model.attributes.AbstractTextInput.DEFAULT_RANGE;
import static de.braretix.onx.common.shared.model.attributes.TextInput.DEFAULT_TEXT_INPUT;
import static org.apache.commons.lang.BooleanUtils.isTrue;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.business.configfile.model.ExternalAppConfigModel;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput.Operator;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.InputType;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.model.attributes.SearchConfiguration;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentType;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentType.Visitor;
import de.braretix.onx.person.shared.model.startpage.StaticStartpageComponentConf;
import de.braretix.onx.searchnew.business.AllowedFieldSearchVisitor;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldUtil;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.util.WorkstreamFilterMessageTypes;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.math.NumberRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a type that one can convert options to. Additionally this class contains some utility functions to
 * conveniently extract option values from {@link MapNode}s.
 *
 * @param <T> the element type produced by this option type
 */
public abstract class OptionType<T> {

    /**
     * Converts a JSON boolean node; a RuntimeException raised by assertBoolean for another node
     * kind is rewrapped by convert with the node's position.
     */
    public static final OptionType<Boolean> BOOL_TYPE = new OptionType<Boolean>() {

        @Override
        public Boolean convertInternal(final ConfJsonNode o) {
            return o.assertBoolean().getValue();
        }
    };

    /**
     * Narrows the node's BigDecimal with longValue, which drops any fraction (2.9 becomes 2) and
     * raises no error on overflow.
     */
    public static final OptionType<Long> LONG_TYPE = new OptionType<Long>() {

        @Override
        public Long convertInternal(final ConfJsonNode o) {
            return o.assertNumber().getValue().longValue();
        }
    };

    /**
     * Same narrowing as LONG_TYPE but with intValue, so out-of-range numbers wrap: 3000000000
     * becomes -1294967296, and 7.5 becomes 7.
     */
    public static final OptionType<Integer> INT_TYPE = new OptionType<Integer>() {

        @Override
        public Integer convertInternal(final ConfJsonNode o) {
            return o.assertNumber().getValue().intValue();
        }
    };

    /**
     * doubleValue may round numbers that have more significant digits than a double can hold.
     */
    public static final OptionType<Double> DOUBLE_TYPE = new OptionType<Double>() {

        @Override
        public Double convertInternal(final ConfJsonNode o) {
            return o.assertNumber().getValue().doubleValue();
        }
    };

    /**
     * Returns the exact BigDecimal held by the number node with no narrowing; NUMBER_RANGE_TYPE
     * relies on this to keep decimal bounds.
     */
    public static final OptionType<BigDecimal> BIG_DECIMAL_TYPE = new OptionType<BigDecimal>() {

        @Override
        public BigDecimal convertInternal(final ConfJsonNode o) {
            return o.assertNumber().getValue();
        }
    };

    /**
     * Yields the string node's text; most other types here run it first and then look up or wrap
     * the name.
     */
    public static final OptionType<String> STRING_TYPE = new OptionType<String>() {

        @Override
        public String convertInternal(final ConfJsonNode o) {
            return o.assertString().getValue();
        }
    };

    /**
     * Returns the node itself unconverted, letting a caller read a sub-tree whose shape it checks
     * on its own.
     */
    public static final OptionType<ConfJsonNode> OBJECT_TYPE = new OptionType<ConfJsonNode>() {

        @Override
        public ConfJsonNode convertInternal(final ConfJsonNode o) {
            return o;
        }
    };

    /**
     * Reuses LONG_TYPE, so an id written as 12.7 becomes 12; the nested convert already attaches
     * the position to any failure.
     */
    public static final OptionType<EntityId> ENTITY_ID_TYPE = new OptionType<EntityId>() {

        @Override
        public EntityId convertInternal(final ConfJsonNode o)
            throws OptionTypeException
        {
            return new EntityId(LONG_TYPE.convert(o));
        }
    };

    /**
     * Wraps the raw string as the attribute id; no format check happens here.
     */
    public static final OptionType<DynamicAttributeId> DYNAMIC_ATTRIBUTE_ID_TYPE =
        new OptionType<DynamicAttributeId>() {

            @Override
            public DynamicAttributeId convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {
                return new DynamicAttributeId(STRING_TYPE.convert(o));
            }
        };

    /**
     * Looks up the constant by name through EntityType.valueOf; a RuntimeException from that
     * lookup reaches convert's generic handler, giving a "Failed to convert option type" message
     * rather than enumType's wording.
     */
    public static final OptionType<EntityType> ENTITY_TYPE_TYPE = new OptionType<EntityType>() {

        @Override
        public EntityType convertInternal(final ConfJsonNode o) throws OptionTypeException {
            return EntityType.valueOf(STRING_TYPE.convert(o));
        }
    };

    /**
     * Reads a map with a required MIN and an optional MAX, both as longs; {"MIN": 1} yields a
     * Range whose upper bound is null.
     */
    public static final OptionType<Range> RANGE_TYPE = new OptionType<Range>() {

        @Override
        public Range convertInternal(final ConfJsonNode o)
            throws OptionTypeException
        {
            final MapNode m = o.assertMap();
            return new Range(
                readRequiredFromMap("MIN", LONG_TYPE, m),
                readOptionalFromMap("MAX", LONG_TYPE, m));
        }
    };

    public static final OptionType<NumberRange> NUMBER_RANGE_TYPE = new OptionType<NumberRange>() {

        @Override
        public NumberRange convertInternal(final ConfJsonNode o) throws OptionTypeException {
            final MapNode m = o.assertMap();
            // MAX falls back to MIN, so {"MIN": 5} gives the single-value range 5..5 and the
            // NumberRange never receives a null bound.
            final BigDecimal min = readRequiredFromMap("MIN", BIG_DECIMAL_TYPE, m);
            return new NumberRange(
                    min,
                    firstNonNull(readOptionalFromMap("MAX", BIG_DECIMAL_TYPE, m), min));
        }
    };

    /**
     * Each of the three flags defaults to false, so an empty map yields a configuration with
     * searching, result display and facetting all off.
     */
    public static final OptionType<SearchConfiguration> SEARCH_CONFIG_TYPE = new OptionType<SearchConfiguration>() {

        @Override
        public SearchConfiguration convertInternal(final ConfJsonNode o)
            throws OptionTypeException
        {
            final MapNode m = o.assertMap();
            return new SearchConfiguration(
                readFromMapWithDefault("SEARCHABLE", BOOL_TYPE, m, Boolean.FALSE),
                readFromMapWithDefault("ALWAYS_SHOW_IN_RESULT", BOOL_TYPE, m, Boolean.FALSE),
                readFromMapWithDefault("FACETTING_ENABLED", BOOL_TYPE, m, Boolean.FALSE));
        }
    };

    /**
     * Builds an attribute input from a map whose TYPE picks the input class; only the keys used by
     * that case are read, and other keys in the map are ignored.
     */
    public static final OptionType<Input> INPUT_TYPE = new OptionType<Input>() {

       @Override
       public Input convertInternal(final ConfJsonNode o) throws OptionTypeException {
           final MapNode m = o.assertMap();
           // INPUT_TYPE_TYPE is declared further down; this works because it is read only when a
           // conversion runs, after class initialization has finished.
           final InputType type = readRequiredFromMap("TYPE", INPUT_TYPE_TYPE, m);
           switch (type) {
           case DROP_DOWN: {
               // VALUES is required for a drop-down and is read as a list, so the listed order and
               // any duplicates are kept.
               return new SelectionInput(readRequiredFromMap("VALUES", listType(STRING_TYPE), m));
           }
           case PERSON_SUGGEST: {
               return new PersonSuggestInput();
           }
           case TEXT_AREA: {
               // Text areas and text inputs both fall back to DEFAULT_RANGE when RANGE is absent.
               return new TextAreaInput(
                   readFromMapWithDefault("RANGE", RANGE_TYPE, m, DEFAULT_RANGE));
           }
           case TEXT_INPUT: {
               return new TextInput(
                   readFromMapWithDefault("RANGE", RANGE_TYPE, m, DEFAULT_RANGE));
           }
           case NUMBER: {
               // Without RANGE the input spans NumberInput's default min and max; with {"MIN": 0}
               // alone it is pinned to 0..0, because NUMBER_RANGE_TYPE copies MIN into MAX.
               final NumberRange range = readFromMapWithDefault("RANGE", NUMBER_RANGE_TYPE, m, new NumberRange(
                                                                        NumberInput.DEFAULT_MIN,
                                                                        NumberInput.DEFAULT_MAX
                                                          ));

               // DECIMALS is read as a long, defaults to 0, and is then narrowed to int for the
               // input.
               return new NumberInput(
                   Numbers.toBigDecimal(range.getMinimumNumber()),
                   Numbers.toBigDecimal(range.getMaximumNumber()),
                   readFromMapWithDefault("DECIMALS", LONG_TYPE, m, 0L).intValue());
           }
           case SUM: {
               // Sums the named fields; FIELDS is read as a set, so repeating a field name does
               // not count it twice.
               return ArithmeticOperationInput.createFromFieldNames(
                   Operator.PLUS, readRequiredFromMap("FIELDS", setType(STRING_TYPE), m));
           }
           }
           // Reached only when TYPE names an InputType with no case above; convert rewraps this
           // exception as an OptionTypeException with the node's position.
           throw new UnsupportedOperationException("no case for InputType " + type);
       }
    };



    /**
     * Constants built by enumType require the exact, case-sensitive constant name.
     */
    public static final OptionType<ChildEntityTeaserSortType> TEASER_SORT_ORDER_TYPE =
        enumType(ChildEntityTeaserSortType.class);

    /**
     * Reads the teaser kind that TEASER_TYPE_TYPE then asks to create a TeaserType.
     */
    public static final OptionType<OptionTeaserType> OPTION_TEASER_TYPE = enumType(OptionTeaserType.class);

    /**
     * Accepts two spellings: a map whose TYPE names the teaser kind, with the whole map passed to
     * createTeaserType, or a bare string naming the kind, in which case createTeaserType receives
     * null instead of a map. Any other node kind is rejected with its position.
     */
    public static final OptionType<TeaserType> TEASER_TYPE_TYPE = new OptionType<TeaserType>() {

        @Override
        public TeaserType convertInternal(final ConfJsonNode o) throws OptionTypeException {
            if (o instanceof MapNode) {
                final MapNode m = (MapNode) o;
                return readRequiredFromMap("TYPE", OPTION_TEASER_TYPE, m).createTeaserType(o.getPos(), m);
            }
            else if (o instanceof StringNode) {
                return OPTION_TEASER_TYPE.convert(o).createTeaserType(o.getPos(), null);
            }
            throw new OptionTypeException(o.getPos(), "Expected a map or a string, but got: " + o);
        }
    };

    /**
     * Used by INPUT_TYPE to choose the input variant.
     */
    public static final OptionType<InputType> INPUT_TYPE_TYPE = enumType(InputType.class);

    /**
     * The validator passed here runs in convert on the finished config, after every field below
     * has been read.
     */
    public static final OptionType<DynamicAttributeConfig> DYNAMIC_ATTRIBUTE_CONFIG_TYPE =
        new OptionType<DynamicAttributeConfig>(DynamicAttributeConfigValidator.INSTANCE) {

            @Override
            public DynamicAttributeConfig convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {

                // Only ID is required; a map holding just an ID gets the default multiplicity, a
                // plain text input and no search.
                final MapNode m = o.assertMap();
                return new DynamicAttributeConfig(
                    readRequiredFromMap(ID, DYNAMIC_ATTRIBUTE_ID_TYPE, m),
                    readFromMapWithDefault(
                        "MULTIPLICITY", RANGE_TYPE, m, Range.DEFAULT),
                    readFromMapWithDefault(
                        "INPUT", INPUT_TYPE, m, DEFAULT_TEXT_INPUT),
                    readFromMapWithDefault(
                        "SEARCH", SEARCH_CONFIG_TYPE, m, SearchConfiguration.NOT_SEARCHABLE));
            }
        };


    /**
     * Its validator checks the finished model in convert, not the raw map.
     */
    public static final OptionType<EntityVersionReviewerConfigModel> ENTITY_VERSION_REVIEWER_CONFIG_TYPE =
        new OptionType<EntityVersionReviewerConfigModel>(EntityVersionReviewerConfigValidator.INSTANCE) {

            @Override
            public EntityVersionReviewerConfigModel convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {
                final MapNode m = o.assertMap();
                // Each inner list becomes one set of reviewer names, so [["a","b","a"],["c"]]
                // yields two sets, {a,b} and {c}, in that order.
                OptionType<ImmutableList<ImmutableSet<String>>> reviewerOptionType =
                    listType(setType(STRING_TYPE));
                // Without REVIEWER_RANGE the model uses Range.UNRESTRICTED_NON_ZERO; without
                // REVIEWERS_FOR_STAGES it gets an empty list.
                return new EntityVersionReviewerConfigModel(
                    readFromMapWithDefault("REVIEWER_RANGE", RANGE_TYPE, m, Range.UNRESTRICTED_NON_ZERO),
                    readFromMapWithDefault("REVIEWERS_FOR_STAGES", reviewerOptionType, m, ImmutableList.of())
                    );
            }
        };

    /**
     * Wraps the string unchanged; repeated ids are rejected later by the map builder in
     * WORKSTREAM_FILTER_TYPE.
     */
    public static final OptionType<WorkstreamFilterId> WORKSTREAM_FILTER_ID = new OptionType<WorkstreamFilterId>() {

        @Override
        public WorkstreamFilterId convertInternal(final ConfJsonNode o) throws OptionTypeException {
            return new WorkstreamFilterId(STRING_TYPE.convert(o));
        }

    };

    public static final OptionType<WorkstreamFilterContext> WORKSTREAM_FILTER_CONTEXT_TYPE =
        enumType(WorkstreamFilterContext.class);

    /**
     * Set of origin strings in which duplicate entries collapse. STRING_TYPE is declared above, as
     * it must be when passed directly in an initializer.
     */
    public static final OptionType<ImmutableSet<String>> WORKSTREAM_FILTER_ORIGIN =
        setType(OptionType.STRING_TYPE);

    /**
     * WorkstreamFilterMessageTypes signals an unknown name with null rather than an exception,
     * hence the explicit check below.
     */
    public static final OptionType<WorkstreamFilterMessageType> WORKSTREAM_FILTER_MESSAGE_TYPE =
        new OptionType<WorkstreamFilterMessageType>() {
            @Override
            public WorkstreamFilterMessageType convertInternal(final ConfJsonNode o) {
                final String value = OptionType.STRING_TYPE.convert(o);
                WorkstreamFilterMessageType result = WorkstreamFilterMessageTypes.valueOf(value);
                if (result == null) {
                    // OptionTypeException is unchecked, which is why this override can throw it
                    // without a throws clause; convert passes it through unchanged.
                    throw new OptionTypeException(o.getPos(), "No WorkstreamFilterMessageType with name \"" + value + "\"");
                }
                return result;
            }
    };

    /**
     * Names in the given set are skipped with an info log when their conversion fails, so if
     * "VIDEO" fails to convert, a list ["VIDEO", "X"] yields only X's type; a failing name outside
     * the set still aborts. WORKSTREAM_FILTER_MESSAGE_TYPE must stay declared above, since it is
     * read during initialization.
     */
    public static final OptionType<ImmutableSet<WorkstreamFilterMessageType>> WORKSTREAM_FILTER_MESSAGE_SET_TYPE =
        setType(OptionType.WORKSTREAM_FILTER_MESSAGE_TYPE, Set.of(
            "VIDEO",
            "VIDEOLINK_COMMENTED",
            "VIDEOLINK_CREATED"
        ));

    /**
     * Reads a non-empty list of filter maps into an id-keyed map plus the filter selected by
     * default. The default is the first entry with DEFAULT true, else the first entry: for A, B
     * (default), C (default) it is B; with no defaults it is A.
     */
    public static final OptionType<WorkstreamFilterListModel> WORKSTREAM_FILTER_TYPE =
        new OptionType<WorkstreamFilterListModel>() {

            @Override
            public WorkstreamFilterListModel convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {
                final Builder<WorkstreamFilterId, WorkstreamFilterModel> result =
                    ImmutableMap.builder();
                WorkstreamFilterId firstFilter = null;
                WorkstreamFilterId defaultFilter = null;
                final ListNode l = o.assertList();
                for (final ConfJsonNode i : l) {
                    final MapNode m = i.assertMap();
                    final WorkstreamFilterId id = readRequiredFromMap(ID, WORKSTREAM_FILTER_ID, m);
                    final WorkstreamFilterContext context =
                        readRequiredFromMap("CONTEXT", WORKSTREAM_FILTER_CONTEXT_TYPE, m);
                    final ImmutableSet<String> origins =
                        readFromMapWithDefault("ORIGINS", WORKSTREAM_FILTER_ORIGIN, m, ImmutableSet.<String>of());

                    final ImmutableSet<WorkstreamFilterMessageType> messageType =
                            readFromMapWithDefault("MESSAGE_TYPE", WORKSTREAM_FILTER_MESSAGE_SET_TYPE, m,
                            ImmutableSet.<WorkstreamFilterMessageType>of());
                    final Boolean isDefault = readFromMapWithDefault(
                        "DEFAULT", BOOL_TYPE, m, Boolean.FALSE);
                    // MAX_COUNT defaults to 30 and is narrowed from long to int.
                    final int maxCount = readFromMapWithDefault(
                        "MAX_COUNT", LONG_TYPE, m, 30L).intValue();
                    // firstNonNull keeps the earliest id once it is set; id is never null because
                    // readRequiredFromMap throws instead.
                    firstFilter = firstNonNull(firstFilter, id);
                    if (isTrue(isDefault)) {
                        defaultFilter = firstNonNull(defaultFilter, id);
                    }
                    // ImmutableMap.Builder rejects a repeated id when build runs below, and
                    // convert reports that as an OptionTypeException at the list's position.
                    result.put(id, new WorkstreamFilterModel(
                        id, context, origins, messageType, maxCount));
                }
                // An empty list leaves firstFilter null, and there would be no filter to fall back
                // to as the default.
                if (firstFilter == null) {
                    throw new OptionTypeException(l.getPos(), "The list of workstream filters may not be empty!");
                }
                return new WorkstreamFilterListModel(
                    firstNonNull(defaultFilter, firstFilter), result.build());
            }
        };


    /**
     * Wraps the string unchanged as a text-box filter id.
     */
    public static final OptionType<SearchTextBoxFilterId> SEARCH_TEXTBOX_FILTER_ID = new OptionType<SearchTextBoxFilterId>() {

		@Override
		public SearchTextBoxFilterId convertInternal(ConfJsonNode o)
				throws OptionTypeException {
			return new SearchTextBoxFilterId(STRING_TYPE.convert(o));
		}

	};

	/**
	 * FilterTypes.getByTypeName answers unknown names with null, so the check below turns that
	 * into an error naming the bad value.
	 */
	public static final OptionType<FilterType> SEARCH_TEXTBOX_TYPE_FILTER =
			new OptionType<FilterType>() {

				@Override
				public FilterType convertInternal(final ConfJsonNode o)
						throws OptionTypeException {

					final String strType = STRING_TYPE.convert(o);
					final FilterType type = FilterTypes.getByTypeName(strType);

					if (type == null) {
						throw new OptionTypeException(o.getPos(), "Invalid Filter Type: " + strType);
					}

					return type;
				}
			};

    /**
     * PersonRole.getPersonRoleByName returns null for an unknown name, which is then reported with
     * the node's position.
     */
    public static final OptionType<PersonRole> PERSON_ROLE = new OptionType<PersonRole>() {
        @Override
        protected PersonRole convertInternal(final ConfJsonNode o) {
            String s = STRING_TYPE.convert(o);
            final PersonRole result = PersonRole.getPersonRoleByName(s);
            if (result == null) {
                throw new OptionTypeException(o.getPos(), "Invalid person role: " + s);
            }
			return result;
		}
    };

    public static final OptionType<SearchContext> SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT =
            enumType(SearchContext.class);

    /**
     * Wraps the provider name as-is; SEARCH_TEXTBOX_FILTER falls back to SearchProviderId.JUCO_ID
     * when the key is absent.
     */
    public static final OptionType<SearchProviderId> SEARCH_TEXTBOX_FILTER_PROVIDER = new OptionType<SearchProviderId>() {
    	@Override
    	public SearchProviderId convertInternal(ConfJsonNode o) {
    		return new SearchProviderId(STRING_TYPE.convert(o));
    	}
    };

    /**
     * Same pattern as WORKSTREAM_FILTER_TYPE: a non-empty list of filter maps becomes an id-keyed
     * map plus a default, chosen as the first DEFAULT entry or else the first entry; a repeated ID
     * fails at build.
     */
    public static final OptionType<SearchTextBoxFilterListModel> SEARCH_TEXTBOX_FILTER =
        new OptionType<SearchTextBoxFilterListModel>() {

            @Override
            public SearchTextBoxFilterListModel convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {
                final Builder<SearchTextBoxFilterId, SearchTextBoxFilterModel> result =
                    ImmutableMap.builder();
                SearchTextBoxFilterId firstFilter = null;
                SearchTextBoxFilterId defaultFilter = null;

				final ListNode l = o.assertList();

				for (final ConfJsonNode i : l) {
					final MapNode m = i.assertMap();
					// Reads the literal "ID", the same key the ID constant holds.
					final SearchTextBoxFilterId id = readRequiredFromMap("ID", SEARCH_TEXTBOX_FILTER_ID,
							m);
					final SearchProviderId searchProviderId = readFromMapWithDefault("PROVIDER", SEARCH_TEXTBOX_FILTER_PROVIDER,
							m, SearchProviderId.JUCO_ID);
					final SearchContext context = readFromMapWithDefault("SEARCH_CONTEXT", SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT,
							m, SearchContext.ENTIRE_PLATFORM);
					// TYPE_FILTER must be read before SEARCH_FIELD, because the field's type is
					// built for this filter type and checks the field against it.
					final FilterType filterType = readFromMapWithDefault("TYPE_FILTER", SEARCH_TEXTBOX_TYPE_FILTER,
							m, StaticFilterType.ALL);
					// SEARCH_FIELD is optional; when it is absent the model receives a null field
					// name.
					final SearchField searchField = readOptionalFromMap("SEARCH_FIELD", searchTextboxSearchFieldType(filterType),
							m);
					final Boolean isDefault = readFromMapWithDefault(
							"DEFAULT", BOOL_TYPE, m, Boolean.FALSE);
					final Boolean isWildcardSearch = readFromMapWithDefault(
							"WILDCARD_SEARCH", BOOL_TYPE, m, Boolean.FALSE);

					firstFilter = firstNonNull(firstFilter, id);
					if (isTrue(isDefault)) {
                        defaultFilter = firstNonNull(defaultFilter, id);
					}
					// Only the field's name is stored in the model, not the SearchField itself.
					result.put(id, new SearchTextBoxFilterModel(
							id, context, searchProviderId, filterType, searchField != null ? searchField.getFieldName() : null, isWildcardSearch));
				}

                if (firstFilter == null) {
                    throw new OptionTypeException(l.getPos(), "The list of search text box filters may not be empty!");
                }
                return new SearchTextBoxFilterListModel(
                    firstNonNull(defaultFilter, firstFilter), result.build());
            }
        };

    public static final OptionType<EntityVersionReleaseDataOption> ENTITY_VERSION_RELEASE_OPTION_CONFIG_TYPE =
        enumType(EntityVersionReleaseDataOption.class);

    /**
     * Converts a start-page key to its component type; STARTPAGE_COMPONENT_LIST applies it to map
     * keys, not values.
     */
    public static final OptionType<StartpageComponentType> STARTPAGE_COMPONENT_TYPE =
        enumType(StartpageComponentType.class);

    /**
     * Startpage components that are no longer supported. They are skipped with a warning when found in the
     * configuration.
     */
    public static final Set<String> DEPRECATED_STARTPAGE_COMPONENTS = Set.of(
        "GREETINGS"
        );

    /**
     * Reads one start-page column: a map whose keys name component types and whose values
     * configure them, taken in the map's entry order.
     */
    public static final OptionType<ImmutableList<StartpageComponentConf>> STARTPAGE_COMPONENT_LIST =
        new OptionType<ImmutableList<StartpageComponentConf>>() {

        @Override
        protected ImmutableList<StartpageComponentConf> convertInternal(final ConfJsonNode o) {

            final ImmutableList.Builder<StartpageComponentConf> result = ImmutableList.builder();

            final MapNode m = o.assertMap();

            for (Entry<StringNode, ConfJsonNode> e : m.entryList()) {
                // Deprecated keys are dropped before the key is converted, so they never reach
                // STARTPAGE_COMPONENT_TYPE and its exact-name check.
                if (DEPRECATED_STARTPAGE_COMPONENTS.contains(e.getKey().getValue())) {
                    LOG.warn("StartPageCompnent contains deprecated option {}", e.getKey().getValue());
                    continue;
                }
                // Every other key must name a StartpageComponentType, otherwise the conversion
                // fails at that key's position.
                result.add(getStartpageComponentConf(e.getKey(), e.getValue()));
            }

            return result.build();
        }
    };

    /**
     * Groups the start-page columns by position under five fixed camel-case keys; a missing key
     * contributes no components, and any other key is ignored.
     */
    public static final OptionType<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>>
        STARTPAGE_COMPONENTS = new OptionType<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>>() {

        @Override
        protected ImmutableListMultimap<ComponentPosition, StartpageComponentConf> convertInternal(final ConfJsonNode o) {

            final ImmutableListMultimap.Builder<ComponentPosition, StartpageComponentConf> result =
                ImmutableListMultimap.builder();

            final MapNode m = o.assertMap();

            // putAll with the empty default adds nothing, so that position simply has no entries
            // in the multimap.
            result.putAll(ComponentPosition.TOP_LEFT,
                readFromMapWithDefault("topLeft", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.TOP_RIGHT,
                readFromMapWithDefault("topRight", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.CENTER,
                readFromMapWithDefault("center", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.BOTTOM_LEFT,
                readFromMapWithDefault("bottomLeft", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.BOTTOM_RIGHT,
                readFromMapWithDefault("bottomRight", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));

            return result.build();
        }

    };

    /**
     * Picks the config for one start-page entry through the type's visitor; only entity teasers
     * read the value node, and the static components ignore it.
     */
    @Nonnull
    private static StartpageComponentConf getStartpageComponentConf(
        @Nonnull final StringNode key, @Nonnull final ConfJsonNode value) {

        final StartpageComponentType type = STARTPAGE_COMPONENT_TYPE.convert(key);

        return type.accept(new Visitor<StartpageComponentConf>() {
            @Override
            public StartpageComponentConf visitEntityTeaser(final StartpageComponentType startpageComponentType) {
                // PAGE_SIZE is narrowed from long to int; SUBSCRIPTION_REQUIRED defaults to true,
                // unlike most flags here, which default to false.
                final MapNode m = value.assertMap();
                return new EntityTeaserStartpageComponentConf(
                        readRequiredFromMap("ID", ENTITY_ID_TYPE, m),
                        readRequiredFromMap("CHILD_TYPE", ENTITY_TYPE_TYPE, m),
                        readRequiredFromMap("ORDER", TEASER_SORT_ORDER_TYPE, m),
                        readRequiredFromMap("TEASER_TYPE", TEASER_TYPE_TYPE, m),
                        readRequiredFromMap("PAGE_SIZE", LONG_TYPE, m).intValue(),
                        readFromMapWithDefault("SUBSCRIPTION_REQUIRED", BOOL_TYPE, m, Boolean.TRUE));
            }

            @Override
            public StartpageComponentConf visitWorkstream(final StartpageComponentType startpageComponentType) {
                // Static components share one predefined config instance, so whatever value was
                // configured for them is not inspected.
                return StaticStartpageComponentConf.WORKSTREAM;
            }

            @Override
            public StartpageComponentConf visitBirthdays(final StartpageComponentType startpageComponentType) {
                return StaticStartpageComponentConf.BIRTHDAYS;
            }

            @Override
            public StartpageComponentConf visitTopNews(final StartpageComponentType startpageComponentType) {
                return StaticStartpageComponentConf.TOP_NEWS;
            }
        });
    }

    /**
     * Resolves the tab from the string node's text through EntityTabUtils.fromName.
     */
    public static final OptionType<EntityTab> ENTITY_TAB_TYPE = new OptionType<EntityTab>() {
        @Override
        public EntityTab convertInternal(final ConfJsonNode o) throws OptionTypeException {
            StringNode stringNode = o.assertString();
            return EntityTabUtils.fromName(stringNode.getValue());
        }
    };

    /**
     * Uses camel-case keys, unlike the upper-case keys elsewhere here. Only url is required;
     * appColor defaults to "#000", iFrameApp to true and initialVisibility to FORCED, and a
     * missing iconUrl becomes null.
     */
    public static final OptionType<ExternalAppConfigModel> EXTERNAL_APP_TYPE = new OptionType<ExternalAppConfigModel>() {
        @Override
        public ExternalAppConfigModel convertInternal(final ConfJsonNode o) throws OptionTypeException {
            final MapNode m = o.assertMap();
            return new
                    ExternalAppConfigModel(readRequiredFromMap("url", STRING_TYPE, m),
                        readFromMapWithDefault("appColor", STRING_TYPE, m, "#000"),
                        readOptionalFromMap("iconUrl", STRING_TYPE, m),
                        readFromMapWithDefault("iFrameApp", BOOL_TYPE, m, Boolean.TRUE),
                        readFromMapWithDefault("initialVisibility", enumType(InitialVisibility.class), m, InitialVisibility.FORCED));
        }
    };


    /**
     * Declared after the constants that log through it; that works because they log only during a
     * conversion, once class initialization is complete.
     */
    private static final Logger LOG = LoggerFactory.getLogger(OptionType.class);

    /**
     * Compile-time constant for the id key, shared by the dynamic attribute and workstream filter
     * types.
     */
    private static final String ID = "ID";

    /**
     * Null when the type was built without a validator; convert then skips validation.
     */
    @CheckForNull
    private final OptionValidator<T> _validator;

    /**
     * Creates a type whose converted values are not validated.
     */
    public OptionType() {
        this._validator = null;
    }

    /**
     * A null validator behaves like the no-argument constructor.
     */
    public OptionType(@Nullable final OptionValidator<T> validator) {
        this._validator = validator;
    }

    /**
     * Returns null when the key is absent, so callers can tell a missing key from a present one.
     */
    @CheckForNull
    public static <T> T readOptionalFromMap(
        @Nonnull final String key, @Nonnull final OptionType<T> type, @Nonnull final MapNode mapNode)
            throws OptionTypeException
    {
        // MapNode.get returns a list of the values under the key; the last one is used, and
        // getLast with a null default yields null for an empty list instead of throwing.
        final List<ConfJsonNode> l = mapNode.get(StringNode.create(key));
        final ConfJsonNode v = getLast(l, null);
        // A JSON null value is not treated as absent: the NullNode goes to the type, for example
        // optionalType, which maps it to absent, or OBJECT_TYPE, which returns it.
        return v != null ? type.convert(v) : null;
    }

    /**
     * The default must be non-null, because firstNonNull throws a NullPointerException when both
     * the read value and the default are null.
     */
    @Nonnull
    public static <T> T readFromMapWithDefault(
        @Nonnull final String key, @Nonnull final OptionType<T> type,
        @Nonnull final MapNode mapNode, @Nonnull final T defaultValue)
            throws OptionTypeException {

        final T v = readOptionalFromMap(key, type, mapNode);
        return firstNonNull(v, defaultValue);
    }

    /**
     * The error reports the map's position and the map itself, since a missing key has no position
     * of its own.
     */
    @Nonnull
    public static <T> T readRequiredFromMap(
        @Nonnull final String key, @Nonnull final OptionType<T> type, @Nonnull final MapNode mapNode)
            throws OptionTypeException
    {
        final T value = readOptionalFromMap(key, type, mapNode);
        if (value == null) {
            throw new OptionTypeException(mapNode.getPos(),
                "didn't find required key " + key + " in map: " + mapNode);
        }
        return value;
    }

    /**
     * Builds a new type on each call; the node must be a string that matches a constant name
     * exactly, so "top_left" fails for a constant TOP_LEFT.
     */
    @Nonnull
    public static <E extends Enum<E>> OptionType<E> enumType(@Nonnull final Class<E> enumClass) {
        return new OptionType<E>() {

            @Override
            public E convertInternal(final ConfJsonNode o) throws OptionTypeException {
                final String s = STRING_TYPE.convert(o);
                try {
                    return Enum.valueOf(enumClass, s);
                }
                catch (IllegalArgumentException e) {
                    // The message names the rejected value; convert passes this exception through
                    // without rewrapping it.
                    throw new OptionTypeException(o.getPos(),
                        "The value \"" + s + "\" is not allowed here");
                }
            }
        };
    }

    /**
     * Like {@link #enumType(Class)}, but values contained in the given deprecated options are logged and converted
     * to an absent value instead of failing.
     */
    @Nonnull
    public static <E extends Enum<E>> OptionType<Optional<E>> optionalEnumType(
            @Nonnull final Class<E> enumClass, final Set<String> deprecatedOptions) {
        // A non-string node still fails, since STRING_TYPE runs before the deprecation check; only
        // unknown names listed in deprecatedOptions become absent.
        return new OptionType<Optional<E>>() {

            @Override
            public Optional<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
                final String s = STRING_TYPE.convert(o);
                try {
                    return Optional.of(Enum.valueOf(enumClass, s));
                } catch (IllegalArgumentException e) {
                    if (deprecatedOptions.contains(s)) {
                        LOG.info("The value \"" + s + "\" is deprecated and ignored. Please remove"
                                + " this value from configuration.");
                        return Optional.absent();
                    } else {
                        throw new OptionTypeException(o.getPos(), "The value \"" + s
                                + "\" is not allowed here");
                    }
                }
            }
        };
    }

    @Nonnull
    public static <E extends Enum<E>> OptionType<ImmutableSet<E>> presentEnumSetType(
            @Nonnull final Class<E> enumClass, final Set<String> ignoreOptions) {
        // Converts a list of enum names into a set, dropping names that optionalEnumType maps to
        // absent and collapsing duplicates; ["A","OLD","A"] with OLD deprecated yields {A}.
        return new OptionType<ImmutableSet<E>>() {

            @Override
            public ImmutableSet<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
                final ListNode l = o.assertList();
                final ImmutableSet.Builder<E> result = ImmutableSet.builder();

                for (final ConfJsonNode i : l) {
                    // A fresh optionalEnumType is created for each element; it holds no state, so
                    // the result is the same as building it once.
                    final Optional<E> convertedEnum = optionalEnumType(enumClass, ignoreOptions).convert(i);
                    if (convertedEnum.isPresent()) {
                        result.add(convertedEnum.get());
                    }
                }
                return result.build();
            }
        };
    }

    @Nonnull
    public static <E extends Enum<E>> OptionType<ImmutableSet<E>> presentListType(
            @Nonnull final Class<E> enumClass, final Set<String> ignoreOptions) {
        // Same conversion as presentEnumSetType: the result is an ImmutableSet, so duplicates
        // collapse.
        return new OptionType<ImmutableSet<E>>() {

            @Override
            public ImmutableSet<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
                final ListNode l = o.assertList();
                final ImmutableSet.Builder<E> result = ImmutableSet.builder();

                for (final ConfJsonNode i : l) {
                    final Optional<E> convertedEnum = optionalEnumType(enumClass, ignoreOptions).convert(i);
                    if (convertedEnum.isPresent()) {
                        result.add(convertedEnum.get());
                    }
                }
                return result.build();
            }
        };
    }

    /**
     * Shared base for list and set types: convertInternal insists on a list node, and subclasses
     * only choose the builder, which fill then populates in list order.
     */
    private static abstract class AbstractImmutableCollectionOptionType<T, C extends ImmutableCollection<T>>
            extends OptionType<C> {

        /**
         * Converts each list element; its own validator, if any, runs per element inside its
         * convert.
         */
        private final OptionType<T> _elementType;

        private AbstractImmutableCollectionOptionType(
                @Nonnull final OptionType<T> listType,
                @Nullable final OptionValidator<C> validator) {
            super(validator);
            this._elementType = listType;
        }

        /**
         * Final, so every collection type checks for a list node before a subclass sees it.
         */
        @Override
        public final C convertInternal(final ConfJsonNode o)
                throws OptionTypeException {
            final ListNode l = o.assertList();
            return convertInternalList(l);
        }

        @Nonnull
        protected abstract C convertInternalList(@Nonnull ListNode list)
                throws OptionTypeException;

        /**
         * Without deprecated names, any failing element aborts the whole conversion.
         */
        protected final <B extends ImmutableCollection.Builder<T>> B
                fill(@Nonnull final ListNode l, @Nonnull final B result)
                        throws OptionTypeException {
            return fill(l, result, Set.of());
        }

        /**
         * Adds all converted elements to the builder. Elements that fail to convert but are contained in the given
         * deprecated options are logged and skipped.
         */
        @Nonnull
        protected final <B extends ImmutableCollection.Builder<T>> B
                fill(@Nonnull final ListNode l, @Nonnull final B result, @Nonnull final Set<String> deprecatedOptions)
                        throws OptionTypeException {
            // Each element goes through convert, so a failure carries the element's own position.
            for (final ConfJsonNode i : l) {
                try {
                    result.add(_elementType.convert(i));
                } catch (final RuntimeException e) {
                    // With no deprecated names this check is skipped, so the element's original
                    // error is rethrown untouched.
                    if (!deprecatedOptions.isEmpty()) {
                        // This runs inside the catch block: if the failing element is not a
                        // string, STRING_TYPE's exception escapes in place of the original one.
                        final String s = STRING_TYPE.convert(i);
                        if (deprecatedOptions.contains(s)) {
                            LOG.info("deprecated Option {}, please remove at pos {}", s, i.getPos());
                            continue;
                        }
                    }
                    // Rethrows the element's original exception when its text is not a deprecated
                    // name.
                    throw e;
                }
            }
            return result;
        }
    }

    @Nonnull
    public static <T> OptionType<ImmutableList<T>> listType(
        @Nonnull final OptionType<T> elementType) {
        // No collection validator and no deprecated names.
        return listType(elementType, null, Set.of());
    }

    @Nonnull
    public static <T> OptionType<ImmutableList<T>> listType(
            @Nonnull final OptionType<T> elementType, @Nonnull final Set<String> deprecatedOptions) {
        return listType(elementType, null, deprecatedOptions);
    }

    /**
     * Elements contained in the given deprecated options are skipped with a log message.
     */
    @Nonnull
    public static <T> OptionType<ImmutableList<T>> listType(
            @Nonnull final OptionType<T> elementType,
            @Nullable final OptionValidator<ImmutableList<T>> validator,
            @Nonnull final Set<String> deprecatedOptions) {
        // ImmutableList keeps order and duplicates, so ["a","b","a"] stays three elements.
        return new AbstractImmutableCollectionOptionType<T, ImmutableList<T>>(elementType, validator) {

            @Override
            protected ImmutableList<T> convertInternalList(final ListNode l)
                    throws OptionTypeException {
                return fill(l, ImmutableList.<T>builder(), deprecatedOptions).build();
            }
        };
    }

    @Nonnull
    public static <T> OptionType<ImmutableSet<T>> setType(
        @Nonnull final OptionType<T> elementType) {
          // No collection validator and no deprecated names.
          return setType(elementType, Set.of());
    }

    @Nonnull
    public static <T> OptionType<ImmutableSet<T>> setType(
            @Nonnull final OptionType<T> elementType, final Set<String> deprecatedOptions) {
        return setType(elementType, null, deprecatedOptions);
    }

    /**
     * Elements contained in the given deprecated options are skipped with a log message.
     */
    @Nonnull
    public static <T> OptionType<ImmutableSet<T>> setType(
            @Nonnull final OptionType<T> elementType,
            @Nullable final OptionValidator<ImmutableSet<T>> validator,
            @Nonnull final Set<String> deprecatedOptions) {
        return new AbstractImmutableCollectionOptionType<T, ImmutableSet<T>>(elementType, validator) {

            @Override
            protected ImmutableSet<T> convertInternalList(final ListNode l)
                    throws OptionTypeException {
                // ImmutableSet keeps each element at its first position and drops later
                // duplicates: ["b","a","b"] yields b, a.
                final ImmutableSet.Builder<T> builder = ImmutableSet.builder();
                return fill(l, builder, deprecatedOptions).build();
            }
        };
    }

    /**
     * Converts each map entry, passing the key's StringNode to keyType, so keyType must accept
     * string nodes. Two entries whose keys convert to equal values make build throw, which convert
     * reports with the map's position.
     */
    @Nonnull
    public static <K, V> OptionType<ImmutableMap<K, V>> mapType(
        @Nonnull final OptionType<K> keyType, @Nonnull final OptionType<V> valueType) {
            return new OptionType<ImmutableMap<K, V>>() {

            @Override
            public ImmutableMap<K, V> convertInternal(final ConfJsonNode o)
                throws OptionTypeException
            {
                final Builder<K, V> result = ImmutableMap.builder();
                for (Entry<StringNode, ConfJsonNode> e : o.assertMap().entryList()) {
                    result.put(keyType.convert(e.getKey()), valueType.convert(e.getValue()));
                }
                return result.build();
            }
        };
    }

    /**
     * Maps an explicit JSON null to absent and any other node to a present converted value; a key
     * missing from a map never reaches this type, since the read helpers return null for it first.
     */
    @Nonnull
    public static <T> OptionType<Optional<T>> optionalType(@Nonnull final OptionType<T> elementType) {
        return new OptionType<Optional<T>>() {

            @Override
            protected Optional<T> convertInternal(ConfJsonNode o) throws OptionTypeException {
                if (o instanceof NullNode) {
                    return Optional.absent();
                }
                return Optional.of(elementType.convert(o));
            }

        };
    }

    /**
     * Builds a type bound to one filter type, because a field name is resolved per filter type.
     */
    @Nonnull
    public static final OptionType<SearchField> searchTextboxSearchFieldType(@Nonnull final FilterType filterType) {
    	return new OptionType<SearchField>() {
    		@Override
    		public SearchField convertInternal(final ConfJsonNode o)
    				throws OptionTypeException {

    			final String strSearchField = STRING_TYPE.convert(o);
    			// Unknown names come back as null from the lookup and are reported below.
    			final SearchField searchField = SearchFieldUtil.getSearchFieldByName(strSearchField, filterType);

    			if (searchField == null) {
    				throw new OptionTypeException(o.getPos(), "Invalid Search Field: " + strSearchField);
    			}
    			// A known field must also pass AllowedFieldSearchVisitor, otherwise it is rejected
    			// as not searchable.
    			if (!searchField.accept(AllowedFieldSearchVisitor.INSTANCE)) {
    				throw new OptionTypeException(
    						o.getPos(),
    						"Search Field: '" + strSearchField + "' is not allowed here! Field is not searchable!");
    			}

    			return searchField;
    		}
    	};
    }

    /**
     * Single entry point for every conversion: convertInternal runs first, then the validator
     * checks the converted value at the node's position.
     */
    @Nonnull
    public final T convert(@Nonnull final ConfJsonNode o) throws OptionTypeException {
        // The catch for LoadConfigFileException keeps errors that already carry a position from
        // being rewrapped by the general handler below.
        try {
            final T converted = convertInternal(o);

            final OptionValidator<T> validator = _validator;
            if (validator != null) {
                validator.validate(o.getPos(), converted);
            }

            return converted;
        }
        catch (final LoadConfigFileException e) {
            // already properly formatted, pass up the line:
            throw e;
        }
        catch (final RuntimeException e) {
            // Any other runtime failure, such as an IllegalArgumentException from a builder, is
            // rewrapped with the node's position; only its message is kept, not the exception as
            // cause.
            throw new OptionTypeException(o.getPos(), "Failed to convert option type: " + e.getMessage());
        }
    }

    /**
     * Implementations only build the value; convert wraps them with validation and position
     * handling.
     */
    @Nonnull
    protected abstract T convertInternal(@Nonnull ConfJsonNode o)
        throws OptionTypeException;

    /**
     * Exception thrown when a {@link OptionType} fails to convert a {@link ConfJsonNode} into the required value.
     */
    public static class OptionTypeException extends LoadConfigFileException {

        private static final long serialVersionUID = 3669392981517366702L;

        /**
         * Used throughout this class with the position of the failing node or map.
         */
        public OptionTypeException(@Nullable final ConfFilePosition pos,
            @Nonnull final String message) {
            super(pos, message);
        }

        /**
         * Keeps the cause; convert itself uses the message form instead.
         */
        public OptionTypeException(@Nullable final ConfFilePosition pos,
            @Nonnull final Throwable cause) {
            super(pos, cause);
        }
    }
}
