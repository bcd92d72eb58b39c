/*
 * Converts a set of search subfilters to a compact text token and back. The token looks like
 * "KEY-v1,v2&KEY-v3", where each key is a short code held by a SubFilterUrlKey constant. Encoding
 * sends every SubFilter through SubFilterToURLTokenVisitor to get a key/value entry, escapes the
 * values and joins the entries. Decoding goes the other way: SubfilterTokenParser scans the text
 * one character at a time and gathers a key and its values for each subfilter. It then asks the
 * matching SubFilterUrlKey constant to rebuild SubFilter objects, and drops any pieces it cannot
 * read.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SearchSubFilterEncoder {

	private SearchSubFilterEncoder() {
		super();
	}

	/**
	 * These three separators and the escape character make up the token grammar. The parser's
	 * switch uses the same constants, so a change here changes both directions at once.
	 */
	private static final char SUBFILTER_SEPARATOR = '&';

	private static final char KEY_VALUE_SEPARATOR = '-';

	private static final char MULTI_VALUE_SEPARATOR = ',';

	private final static char ESCAPE_CHARACTER = '/';

	/**
	 * Added only when createMultiValueEntry is called with includeEmptyValue set to true, and
	 * added after escaping, so it is never escaped.
	 */
	private static final String EMPTY_VALUE = "emptyVal";

	/**
	 * Because of skipNulls, a value that maps to null simply disappears from the joined list and
	 * leaves no empty slot.
	 */
	private static final Joiner MULTIPLE_VALUE_JOINER = Joiner.on(MULTI_VALUE_SEPARATOR)
		.skipNulls();

	/**
	 * Puts the escape character before each reserved character, so a value holding a separator
	 * survives decoding. For example "a-b,c" becomes "a/-b/,c" and "x/y" becomes "x//y".
	 */
	private static final Escaper VALUE_ESCAPER = Escapers.builder()
		.addEscape(MULTI_VALUE_SEPARATOR, ESCAPE_CHARACTER + "" + MULTI_VALUE_SEPARATOR)
		.addEscape(KEY_VALUE_SEPARATOR, ESCAPE_CHARACTER + "" + KEY_VALUE_SEPARATOR)
		.addEscape(SUBFILTER_SEPARATOR, ESCAPE_CHARACTER + "" + SUBFILTER_SEPARATOR)
		.addEscape(ESCAPE_CHARACTER, ESCAPE_CHARACTER + "" + ESCAPE_CHARACTER)
		.build();

	/**
	 * Wraps VALUE_ESCAPER as a Function so it can be chained in FluentIterable.transform inside
	 * createMultiValueEntry.
	 */
	private static final Function<String, String> VALUE_ESCAPE_FUNCTION = new NullPermeableFunction<String, String>() {
		@Override
		protected String applySafe(final String input) {
			return VALUE_ESCAPER.escape(input);
		}
	};

	/**
	 * Each constant pairs a short token key with a factory that rebuilds subfilters from the
	 * values decoded under that key. A null or empty result means nothing is added for that key.
	 */
	@ParametersAreNonnullByDefault
	private enum SubFilterUrlKey {
		ENTITY_DATEFILTER("ED") {
			@Override
			ImmutableSet<DateSubFilter> createFilter(final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// Each value goes through DateSubFilter.FROM_NAME, and any null result is removed,
				// so unknown names are skipped without an error.
				return FluentIterable.from(values)
					.transform(DateSubFilter.FROM_NAME)
					.filter(Predicates.notNull())
					.toSet();
			}
		},
		ENTITY_STATUSFILTER("ES") {
			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// Status ids only have meaning for a given entity type, so without one this key
				// gives no filter. Values that are not numbers are skipped. If none of them parse,
				// the filter is still built, with an empty status set.
				if (entityType != null) {
					final ImmutableSet.Builder<EntityStatusId> builder = ImmutableSet.builder();
					for (final String string : values) {
						try {
							builder.add(new EntityStatusId(Long.parseLong(string)));
						} catch (final NumberFormatException e) {
							// nothing to do here
						}
					}
					return ImmutableSet.of(new EntityStatusSubFilter(
						entityType,
						builder.build()));
				} else {
					return null;
				}

			}
		},
		ENTITY_ASSIGNEE("EA") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// This key is recognised, but decoding it always gives nothing.
				return null;
			}
		},
		PERSON_ROLE("PR") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				return ImmutableSet.of(new PersonRoleSubFilter(ImmutableSet.copyOf(values)));
			}
		},
		PROFILE_ATTRIBUTE("PA") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// The first value is the attribute name and the rest are its values, so at least
				// two are needed. For example ["color","red","blue"] gives the name "color" with
				// the values {red, blue}.
				if (values.size() < 2) {
					return null;
				}

				return ImmutableSet.of(new ProfileAttributeSubFilter(
					Iterables.get(values, 0),
					ImmutableSet.copyOf(Iterables.skip(values, 1))));
			}
		},
		DOCUMENT_TYPE("DT") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// Only values that parse as a long are kept. If none do, no filter is returned
				// rather than one with an empty set.
				final ImmutableSet.Builder<Long> builder = ImmutableSet.builder();
				for (final String string : values) {
					try {
						builder.add(Long.valueOf(string));
					} catch (final NumberFormatException e) {
						// noting to do here
					}
				}
				final ImmutableSet<Long> filterValues = builder.build();
				return !filterValues.isEmpty() ? ImmutableSet.of(new DocumentFileTypeSubFilter(filterValues)) : null;
			}
		},
		MODIFICATION_DATE_FILTER("MD") {
			@Override
			ImmutableSet<ModificationDateSubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				return FluentIterable.from(values)
					.transform(ModificationDateSubFilter.FROM_NAME)
					.filter(Predicates.notNull())
					.toSet();
			}
		},
		ENTITY_DYNAMIC_ATTRIBUTE("EDA") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// The first value is the dynamic attribute id and the rest are the filter values.
				// This matches the order that visitEntityDynamicAttributeSubFilter writes.
				if (entityType != null && values.size() >= 2) {
					return ImmutableSet.of(new EntityDynamicAttributeSubFilter(
						new DynamicAttributeId(values.get(0)),
						entityType,
						ImmutableSet.copyOf(Iterables.skip(values, 1))));
				} else
					return null;
			}
		},
		ARCHIVE_FILTER("AR") {

			@Override
			ImmutableSet<ArchiveSubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				return FluentIterable.from(values)
					.transform(ArchiveSubFilter.FROM_NAME)
					.filter(Predicates.notNull())
					.toSet();
			}
		},
		BLOCK_FILTER("BL") {

			@Override
			ImmutableSet<BlockSubFilter> createFilter(
				final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				return FluentIterable.from(values)
					.transform(BlockSubFilter.FROM_NAME)
					.filter(Predicates.notNull())
					.toSet();
			}
		},
		TAG_FILTER("TA") {

			@Override
			ImmutableSet<TagSubFilter> createFilter(final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// Takes every value as a tag as it stands. Duplicates collapse in the copied set.
				return ImmutableSet.of(new TagSubFilter(ImmutableSet.copyOf(values)));
			}

		},
		FILE_TYPE_FILTER("FT") {

			@Override
			ImmutableSet<DriveFileTypeSubFilter> createFilter(final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				return ImmutableSet.of(new DriveFileTypeSubFilter(ImmutableSet.copyOf(values)));
			}

		},
		DRIVE_DOCUMENT_TYPE("DDT") {

			@Override
			ImmutableSet<? extends SubFilter> createFilter(final ImmutableList<String> values,
				@Nullable final EntityType entityType) {
				// Values must match an enum constant name exactly, as written by Enum::name during
				// encoding. Names that do not match are skipped.
				final ImmutableSet.Builder<DriveDocumentSearchResultBadgeModel.DocumentType> builder = ImmutableSet.builder();
				for (final String string : values) {
					try {
						builder.add(DriveDocumentSearchResultBadgeModel.DocumentType.valueOf(string));
					} catch (final IllegalArgumentException e) {
						// noting to do here
					}
				}
				final ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> filterValues = builder.build();
				return !filterValues.isEmpty() ? ImmutableSet.of(new DriveDocumentTypeSubFilter(filterValues)) : null;
			}
		};

		private final String _key;

		/**
		 * Built once when the class loads. Maps.uniqueIndex throws if two constants share a key,
		 * so every _key must be unique.
		 */
		private static final ImmutableMap<String, SubFilterUrlKey> BY_KEY = Maps.uniqueIndex(
			Arrays.asList(values()),
			new NullPermeableFunction<SubFilterUrlKey, String>() {

				@Override
				protected String applySafe(final SubFilterUrlKey input) {
					return input._key;
				}
			});

		SubFilterUrlKey(final String key) {
			_key = key;
		}

		/**
		 * The values passed in are never empty, because createSubfilter returns early when they
		 * are. entityType may be null.
		 */
		@CheckForNull
		abstract ImmutableSet<? extends SubFilter> createFilter(
			final ImmutableList<String> values,
			@Nullable EntityType entityType);

		@CheckForNull
		public static SubFilterUrlKey getByKey(@Nullable final String key) {
			// ImmutableMap.get gives null for an unknown or null key, so callers must check the
			// result.
			return BY_KEY.get(key);
		}
	}

	/**
	 * Holds mutable scanning state, so each decode call creates a fresh instance and calls parse
	 * once.
	 */
	@ParametersAreNonnullByDefault
	private final static class SubfilterTokenParser {

		/**
		 * Collects the subfilters built so far. _key and _values hold the subfilter being read,
		 * and _currentString holds the value being read.
		 */
		private ImmutableSet.Builder<SubFilter> _result = ImmutableSet.builder();

		private String _key;

		private ImmutableList.Builder<String> _values = ImmutableList.builder();

		private StringBuilder _currentString = new StringBuilder();

		private final EntityType _entityType;

		SubfilterTokenParser(@Nullable final EntityType entityType) {
			super();
			_entityType = entityType;
		}

		private void resetParser() {
			_result = ImmutableSet.builder();
		}

		@Nonnull
		ImmutableSet<SubFilter> parse(final String token) {
			// Only _result is reset here. The other fields still hold whatever the previous parse
			// left in them.
			resetParser();
			boolean inEscape = false;

			// Example trace: for "PR-a,b&TA-x/,y", "PR" becomes the key, "a" and "b" become
			// values, and '&' turns them into a person-role filter. Then "TA" becomes the key and
			// "x/,y" reads as the single value "x,y".
			for (int curPos = 0, length = token.length(); curPos < length;) {
				final char ch = token.charAt(curPos++);
				switch (ch) {
				case MULTI_VALUE_SEPARATOR:
					if (inEscape) {
						_currentString.append(ch);
						inEscape = false;
						break;
					}

					// An unescaped comma ends the current value and starts the next one under the
					// same key.
					addFilterValue();
					break;
				case KEY_VALUE_SEPARATOR:
					if (inEscape) {
						_currentString.append(ch);
						inEscape = false;
						break;
					}

					// The text so far becomes the key. A second unescaped '-' would replace the
					// key with whatever text came before it.
					_key = _currentString.toString();
					_currentString = new StringBuilder();
					break;
				case SUBFILTER_SEPARATOR:
					if (inEscape) {
						_currentString.append(ch);
						inEscape = false;
						break;
					}
					// Ends both the last value and the whole subfilter, so the next text starts a
					// new key.
					addFilterValue();
					addFilterToResult();
					break;

				case ESCAPE_CHARACTER:
					// A doubled escape character stands for one literal '/'. A single one only
					// arms escaping for the next character.
					if (inEscape) {
						_currentString.append(ch);
					}
					inEscape = !inEscape;
					break;
				default:
					if (inEscape) {
						inEscape = false;
						_currentString = new StringBuilder();
					}
					_currentString.append(ch);
					break;
				}
			}
			// The last subfilter has no '&' after it, so it must be flushed here or it would be
			// lost.
			addFilterValue();
			addFilterToResult();
			return _result.build();
		}

		/**
		 * Turns the gathered key and values into subfilters and clears both. This way a subfilter
		 * with a missing or unknown key adds nothing and does not leak values into the next one.
		 */
		private void addFilterToResult() {
			final Set<? extends SubFilter> subfilter = createSubfilter(_key,
				_values.build());
			if (subfilter != null) {
				_result.addAll(subfilter);
			}
			_key = null;
			_values = ImmutableList.builder();
		}

		private void addFilterValue() {
			// Values that are blank or only whitespace are dropped, so "PR-a,,b" gives just [a,
			// b].
			final String trimmedValue = ClientStringUtil.trimToNull(_currentString.toString());
			if (trimmedValue != null) {
				_values.add(trimmedValue);
			}
			_currentString = new StringBuilder();
		}

		@CheckForNull
		private Set<? extends SubFilter> createSubfilter(
			final String key,
			final ImmutableList<String> values) {
			// The key is trimmed first, so " PR" still matches. An unknown key or one with no
			// values leads to no filter.
			final SubFilterUrlKey filterUrlKey = SubFilterUrlKey.getByKey(ClientStringUtil.trimToNull(key));
			if (filterUrlKey == null || values.isEmpty()) {
				return null;
			}

			return filterUrlKey.createFilter(values, _entityType);
		}
	}

	/**
	 * Blank or null input gives an empty set instead of running the parser. The entity type is
	 * handed to factories that need it, and those give nothing when it is null.
	 */
	@Nonnull
	public static Set<SubFilter> decode(@Nullable final String subfilterParam, @Nullable final EntityType entityType) {
		if (StringUtil.isBlank(subfilterParam)) {
			return ImmutableSet.of();
		} else {
			return new SubfilterTokenParser(entityType).parse(subfilterParam);
		}
	}

	/**
	 * A null or empty set gives null, not an empty string.
	 */
	@CheckForNull
	public static String encode(@Nullable final Set<SubFilter> subfilter) {
		if (CollectionUtil.isEmpty(subfilter)){
			return null;
		}
		// Each subfilter turns into a key/value entry. The entries are joined with '&' and each
		// key is joined to its value with '-'. Null entries are skipped by the joiners.
		return Multimaps2.joinMultimap(
			Iterables.transform(
				subfilter,
				new Function<SubFilter, Entry<String, String>>() {
					@Override
					public Entry<String, String> apply(final SubFilter input) {
						// Subfilter types that the visitor does not support throw
						// UnsupportedOperationException, which stops encoding of the whole set.
						return input != null ? input.accept(new SubFilterToURLTokenVisitor()) : null;
					}
				}),
			Joiner.on(SUBFILTER_SEPARATOR).skipNulls(),
			Joiner.on(KEY_VALUE_SEPARATOR).skipNulls());
	}

	/**
	 * Maps each supported subfilter to its token key and its escaped value string. For each one,
	 * the layout must match what the factory with the same key expects when decoding.
	 */
	@ParametersAreNonnullByDefault
	private final static class SubFilterToURLTokenVisitor
		implements
		SubFilterVisitor<Entry<String, String>> {

		@Override
		public Entry<String, String> visitDateSubFilter(final DateSubFilter subfilter) {
			return createSingleValueEntry(SubFilterUrlKey.ENTITY_DATEFILTER, subfilter, Enums2.NAME);
		}

		/**
		 * Not yet supported, we do not yet handle a start or end date on the url
		 */
		@Override
		public Entry<String, String> visitStartAndEndDateSubFilter(final StartAndEndDateSubFilter filter) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Not yet supported, we do not yet handle a start or end date on the url
		 */
		@Override
		public Entry<String, String> visitStartDateSubFilter(final StartDateSubFilter filter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitPersonRoleSubFilter(
			final PersonRoleSubFilter filter) {
			// Role strings are written as they stand, after escaping, and are read back as a set.
			return createMultiValueEntry(
				SubFilterUrlKey.PERSON_ROLE,
				filter.getFilterValues(),
				Functions.<String> identity(),
				false);
		}

		@Override
		public Entry<String, String> visitPersonIdSubFilter(final PersonIdSubFilter personIdSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitOrSubFilter(final OrSubFilter orSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitEntityMemberSubFilter(final EntityMemberSubFilter entityMemberSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitPublicationDate(final PublicationDateFilter publicationDateFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitDocumentFileType(final DocumentFileTypeSubFilter subfilter) {
			return createMultiValueEntry(
				SubFilterUrlKey.DOCUMENT_TYPE,
				subfilter.getFilterValues(),
				Functions.toStringFunction(),
				false);
		}

		@Override
		public Entry<String, String> visitModificationDate(final ModificationDateSubFilter subfilter) {
			return createSingleValueEntry(SubFilterUrlKey.MODIFICATION_DATE_FILTER, subfilter, Enums2.NAME);
		}

		@Override
		public Entry<String, String> visitEntityDynamicAttributeSubFilter(final EntityDynamicAttributeSubFilter subFilter) {
			// The attribute id is written as the first value, ahead of the filter values. The
			// decoder depends on that position.
			return createMultiValueEntry(
				SubFilterUrlKey.ENTITY_DYNAMIC_ATTRIBUTE,
				Iterables.concat(
					ImmutableSet.of(subFilter.getAttributeId()
						.getId()),
					subFilter.getFilterValues()),
				Functions.<String> identity(),
				false);
		}

		@Override
		public Entry<String, String> visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Entry<String, String> visitArchiveSubFilter(final ArchiveSubFilter archiveSubFilter) {
			return createSingleValueEntry(SubFilterUrlKey.ARCHIVE_FILTER, archiveSubFilter, Enums2.NAME);
		}

		@Override
		public Entry<String, String> visitBlockedSubFilter(final BlockSubFilter blockedSubFilter) {
			return createSingleValueEntry(SubFilterUrlKey.BLOCK_FILTER, blockedSubFilter, Enums2.NAME);
		}

		@Override
		public Entry<String, String> visitEntityStatusSubFilter(final EntityStatusSubFilter entityStatusSubFilter) {
			// Each status id is written as its long value in text, for example 42 becomes "42",
			// which Long.parseLong reads back on decoding.
			return createMultiValueEntry(
				SubFilterUrlKey.ENTITY_STATUSFILTER,
				entityStatusSubFilter.getStatusIds(),
				Functions.compose(Functions.toStringFunction(), LongId.TO_LONG),
				false);
		}

		@Override
		public Entry<String, String> visitTagSubFilter(final TagSubFilter tagSubFilter) {
			return createMultiValueEntry(
				SubFilterUrlKey.TAG_FILTER,
				tagSubFilter.getFilterValues(),
				Functions.<String> identity(),
				false);
		}

		@Override
		public Entry<String, String> visitDriveFileTypeSubFilter(
			final DriveFileTypeSubFilter driveFileTypeSubFilter) {
			return createMultiValueEntry(
				SubFilterUrlKey.FILE_TYPE_FILTER,
				driveFileTypeSubFilter.getFilterValues(),
				Functions.<String> identity(),
				false);

		}

		@Override
		public Entry<String, String> visitProfileAttributeSubFilter(final ProfileAttributeSubFilter subFilter) {
			// The attribute name goes first, then its values, to match the PROFILE_ATTRIBUTE
			// factory, which needs at least two values.
			return createMultiValueEntry(
				SubFilterUrlKey.PROFILE_ATTRIBUTE,
				Iterables.concat(
					ImmutableSet.of(subFilter.getName()),
					subFilter.getFilterValues()),
				Functions.<String> identity(),
				false);
		}

		@Nonnull
		private <T> Entry<String, String> createSingleValueEntry(
			final SubFilterUrlKey key,
			final T value,
			final Function<? super T, String> toStringFunction) {
			// A single value is escaped whole. Example: a name "A-B" becomes "A/-B".
			return Maps.immutableEntry(key._key, VALUE_ESCAPER.escape(toStringFunction.apply(value)));
		}

		@Nonnull
		private <T> Entry<String, String> createMultiValueEntry(
			final SubFilterUrlKey key,
			final Iterable<T> values,
			final Function<? super T, String> toStringFunction,
			final boolean includeEmptyValue) {
			// Each value is turned into text first and then escaped, so a separator inside one
			// value cannot split it into two. The escaped values are then joined with commas.
			final FluentIterable<String> stringValues = FluentIterable.from(values)
				.transform(toStringFunction)
				.transform(VALUE_ESCAPE_FUNCTION);
			return Maps.immutableEntry(key._key,
				MULTIPLE_VALUE_JOINER.join(includeEmptyValue ? stringValues
					.append(EMPTY_VALUE) : stringValues));
		}

		@Override
		public Entry<String, String> visitDriveDocumentTypeSubFilter(
			final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
			// Constant names go through Enum::name so that DocumentType.valueOf can read them back
			// exactly.
			return createMultiValueEntry(
				SubFilterUrlKey.DRIVE_DOCUMENT_TYPE,
				driveDocumentTypeSubfilter.getFilterValues(),
				Enum::name,
				false);
		}
	}
}
