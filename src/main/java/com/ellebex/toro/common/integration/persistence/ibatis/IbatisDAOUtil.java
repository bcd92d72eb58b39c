/*
 * Wraps iBATIS SqlMapClient calls so that a SQLException comes out as an unchecked DAOException
 * naming the operation and the statement. It also adds helpers that collect rows into Guava
 * immutable lists, sets, maps, multimaps and tables. The partitioned variants split a set of ids
 * into chunks of the shared, adjustable _partitionSize. A caller-supplied function turns each
 * chunk into one statement parameter, and the statement runs once per chunk, feeding every row
 * into a single RowHandler whose builder is read after the last chunk. Row handlers skip null keys
 * and values, read columns through the shared iBATIS Probe, and keep accumulating across calls, so
 * each result needs a fresh handler.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.ellebex.toro.common.shared.util.Tuple;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibatis.common.beans.Probe;
import com.ibatis.common.beans.ProbeFactory;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.util.CollectionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

/**
 * Utility methods to wrap DAO functions and hiding exceptions.
 */
public final class IbatisDAOUtil {

	/**
	 * Suggested maxBatchSize for executeInBatch; the partitioned helpers chunk by _partitionSize
	 * instead.
	 */
	public static final int DEFAULT_BATCH_SIZE = 1000;

	/**
	 * The class holds only static members, so the private constructor blocks instantiation.
	 */
	private IbatisDAOUtil() {
	}

	/**
	 * Ready-made parameterFunction for partitioned calls whose statement takes the bare id list as
	 * its parameter; each chunk passes through toIbatisList, so the statement receives a List
	 * rather than a general Iterable.
	 */
	public static final Function<Iterable<? extends Id>, List<?>> IDS_TO_IBATIS_LIST = new Function<Iterable<? extends Id>, List<?>>() {
		@Override
		public List<?> apply(final Iterable<? extends Id> input) {
			return toIbatisList(ObjectUtil.checkNotNull(input));
		}
	};
	/**
	 * Same conversion as IDS_TO_IBATIS_LIST without the Id bound, for chunking arbitrary objects.
	 */
	public static final Function<Iterable<? extends Object>, List<?>> OBJECTS_TO_IBATIS_LIST = new Function<Iterable<?>, List<?>>() {
		@Override
		public List<? extends Object> apply(final Iterable<? extends Object> input) {
			return toIbatisList(ObjectUtil.checkNotNull(input));
		}
	};

	/**
	 * Creates a simple function which can handle map data.<br>
	 * 
	 * Use this function to execute queries with the partition wrapper
	 * {@link IbatisDAOUtil#wrappedPartitionQuery(SqlMapClient, String, Set, RowHandler, Function)}
	 * or as parameterFunction of
	 * {@link IbatisDAOUtil#createPartitionedParameterMapForIds(Function, Set, ImmutableMap)}
	 * .
	 * 
	 * 
	 * @param idParamName
	 *            the name of the list of converted ids in the iBATIS queries, to
	 *            be compared e.g. with id in {@code <isEmpty="true"
	 *            property="idParamName">}.
	 * @param otherParamData
	 *            copied into each created parameter map
	 */
	public static <I> Function<Iterable<? extends I>, Map<String, ?>> createParameterFunctionForIdsWithMapData(
			@Nonnull final String idParamName, @Nonnull final Map<String, ?> otherParamData) {
		// otherParamData is held by reference and copied on every apply, so later changes to that
		// map appear in later parameter maps; each call returns a new HashMap, so no two chunks
		// share one map.
		return new Function<Iterable<? extends I>, Map<String, ?>>() {
			@Override
			public Map<String, Object> apply(final Iterable<? extends I> input) {
				Map<String, Object> result = Maps.newHashMap();
				// Copying the shared data first means the id list wins if otherParamData already
				// holds the key idParamName.
				result.putAll(otherParamData);
				result.put(idParamName, toIbatisList(ObjectUtil.checkNotNull(input)));
				return result;
			}
		};
	}

	/**
	 * Creates the internal partition data structure key/value/partitions for a
	 * given set of identifiers.
	 * 
	 * Each partition will be added as a new entry in {@code params.partitions}
	 * as a result of the partition function.
	 * 
	 * You should reference in your Ibatis xml file these partitions like the
	 * following example:
	 * 
	 * <pre>
	 * <code>
	 * {@literal <select id="findAttendancesHavingPlanningResponseForPeriod" resultClass="Attendance">
	 *	&#160;&#160;&#160;&#160;select<include refid="attendanceSelect" />
	 *	&#160;&#160;&#160;&#160;where
	 *	&#160;&#160;&#160;&#160;{@literal<dynamic prepend="AND">
	 *	&#160;&#160;&#160;&#160;{@code*<iterate property="partitions" conjunction=") OR (" open="(" close=")">}
	 *	&#160;&#160;&#160;&#160;pr.person_id
	 * 	  in (
	 * 		{@code<iterate property="partitions[].personIds" conjunction=","/>
	 * 	      )
	 * 	{@literal<!--$partitions[].from$--> <![CDATA[<]]> a.dateFrom 
	 *	&#160;&#160;&#160;&#160;{@literal<!--$partitions[].until$--> <![CDATA[>]]> a.dateUntil
	 * 	{@code </iterate>}
	 *	&#160;&#160;&#160;&#160;{@literal </dynamic>}
	 *	order by a.*
	 *  {@code</select>}
	 * }
	 * </code>
	 * </pre>
	 * 
	 * Or you may add more parameters like the following example:
	 * 
	 * <pre>
	 * <code>
	 * {@literal<select id="shiftExistsWithQualificationsButNoVacancyGroups" resultClass="boolean">
	 * &#160;select exists(select 1 from shift s where
	 *			 1 = 1
	 *			 {@code<iterate property="partitions" conjunction=") OR (" prepend=" AND (" close=")">}
	 *			 <isNotEmpty property="partitions[].id">
	 *			 AND s.id = #partitions[].id#
	 *			 </isNotEmpty>
	 *			 AND s.period &amp;&amp; #partitions[].period#
	 * 				 {@code</iterate>}
	 *			 {@code<iterate property="partitions">}
	 * 			 {@code<isNotEmpty property="qualifications">}
	 *			 AND EXISTS (
	 *			 		SELECT * FROM shift_vacancy_group svg WHERE
	 *			 		  svg.shift_id = s.id
	 *					 {@code<iterate property="qualifications" conjunction=" AND " open=" AND (" close=")" >
	 *											 svg.qualifications @&gt; CAST(ARRAY [#qualifications[]#] AS silver.bigint[])
	 					 {@code</iterate>}
	 *			 )
	 * 			 {@code</isNotEmpty>}
	 * 			 {@code</iterate>}
	 *			 )
	 * {@literal</select>}
	 * </code>
	 * </pre>
	 * 
	 * 
	 * @param parameterFunction
	 *            shall return maps with at least descriptive keys like id,
	 *            period, e.g. have a look at
	 *            {@link IbatisDAOUtil#OBJECTS_TO_IBATIS_LIST} or
	 *            {@link IbatisDAOUtil#createParameterFunctionForIdsWithMapData(String, Map)}
	 *            for simple cases.
	 * @param ids
	 *            as a partition source, may be null or empty
	 * @param otherParamData
	 *            may be null
	 */
	public static <I extends Id> ImmutableMap<String, ?> createPartitionedParameterMapForIds(@Nonnull final Function<Iterable<? extends I>, ?> parameterFunction,
			@Nullable final Set<? extends I> ids, @Nullable final ImmutableMap<String, ?> otherParamData) {
		// Keys from otherParamData go in first; ImmutableMap.Builder.build rejects duplicate keys,
		// so otherParamData must not itself contain "partitions".
		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		if (otherParamData != null) {
			builder.putAll(otherParamData);
		}
		// When CollectionUtil.isEmpty reports ids empty, no "partitions" entry is added at all and
		// the result holds only otherParamData, possibly nothing.
		if (!CollectionUtil.isEmpty(ids)) {
			List<Object> partitions = Lists.newArrayList();
			// With the default _partitionSize of 900, 2000 ids give chunks of 900, 900 and 200 in
			// the set's iteration order, so "partitions" holds three parameter objects; unlike
			// wrappedPartitionQuery, all of them go into one map for a single statement execution.
			for (List<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
				partitions.add(parameterFunction.apply(partition));
			}
			builder.put("partitions", partitions);
		}
		return builder.build();
	}

	@Nonnull
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name,
			final Object params) {
		// Pass-through to queryForList; the only change is that SQLException becomes DAOException
		// tagged "select" with the statement name, the pattern every wrapper below follows.
		try {
			return client.queryForList(name, params);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Same as above for statements that take no parameter object.
	 */
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name) {
		try {
			return client.queryForList(name);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Feeds rows into a builder owned by the caller. The key comes from keyFunction; the value is
	 * the valueColumn property read through PROBE or, when valueColumn is null, the whole row. The
	 * builder type decides what happens to repeats: a list multimap keeps repeated pairs, a set
	 * multimap keeps one of each.
	 */
	private final static class MultiMapRowHandler<K, V, B extends ImmutableMultimap.Builder<K, V>> implements RowHandler {

		private final Function<Object, K> _keyFunction;
		private final B _builder;
		private final String _valueColumn;

		private MultiMapRowHandler(final Function<Object, K> keyFunction, B builder, @Nullable String valueColumn) {
			this._keyFunction = keyFunction;
			this._builder = builder;
			this._valueColumn = valueColumn;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleRow(final Object valueObject) {
			// Null rows, and rows whose key or value resolves to null, are skipped, since Guava's
			// immutable builders reject null keys and values.
			if (valueObject != null) {
				K key = _keyFunction.apply(valueObject);
				V value = _valueColumn != null ? (V) PROBE.getObject(valueObject, _valueColumn) : (V) valueObject;
				if (key != null && value != null) {
					_builder.put(key, value);
				}
			}
		}
	}

	/**
	 * Maps each row through _f and collects the non-null results in arrival order; one instance
	 * keeps accumulating across every query it is passed to, which is how partitioned calls get a
	 * single list spanning all chunks.
	 */
	public final static class ImmutableListBuilderRowHandler<D, T> implements TypedRowHandler<D> {

		private final Function<D, T> _f;
		private final ImmutableList.Builder<T> _builder = ImmutableList.builder();

		private ImmutableListBuilderRowHandler(@Nonnull final Function<D, T> f) {
			_f = f;
		}

		@Override
		public void handleTypedRow(final D value) {
			// Null results are dropped because ImmutableList.Builder.add throws on null; with the
			// identity function this also drops null rows.
			T t = _f.apply(value);
			if (t != null) {
				_builder.add(t);
			}
		}

		/**
		 * Snapshots whatever has been collected so far, so it belongs after the last query has
		 * run.
		 */
		@Nonnull
		public ImmutableList<T> build() {
			return _builder.build();
		}

		/**
		 * The constructor is private, so instances come only from here or from identity.
		 */
		public static <D, T> ImmutableListBuilderRowHandler<D, T> forFunction(final Function<D, T> f) {
			return new ImmutableListBuilderRowHandler<D, T>(f);
		}

		/**
		 * Keeps rows unchanged; both wrappedQueryForImmutableList overloads and
		 * wrappedPartitionQueryForImmutableList use this form.
		 */
		public static <T> ImmutableListBuilderRowHandler<T, T> identity() {
			return forFunction(Functions.<T> identity());
		}
	}

	/**
	 * Adapts the untyped iBATIS RowHandler to a typed callback, so a lambda can supply
	 * handleTypedRow alone. The cast in handleRow is unchecked and erased, so a row of the wrong
	 * type is not caught there but fails with ClassCastException wherever the implementation first
	 * uses it as T.
	 */
	@FunctionalInterface
	public static interface TypedRowHandler<T> extends RowHandler {
		@SuppressWarnings("unchecked")
		@Override
		public default void handleRow(final Object valueObject) {
			final T value = (T) valueObject;
			handleTypedRow(value);
		}

		public void handleTypedRow(final T value);
	}

	/**
	 * Collects non-null rows into an ImmutableSet, which keeps equal rows once in first-seen
	 * order; used by the set-returning queries, partitioned or not.
	 */
	private final static class ImmutableSetBuilderRowHandler<T> implements TypedRowHandler<T> {

		private final ImmutableSet.Builder<T> _builder = ImmutableSet.builder();

		@Override
		public void handleTypedRow(final T value) {
			if (value != null) {
				_builder.add(value);
			}
		}

		@Nonnull
		ImmutableSet<T> build() {
			return _builder.build();
		}
	}

	/**
	 * Rows go through queryWithRowHandler into the identity list handler, so the result is
	 * immutable and contains no null rows.
	 */
	public static <T> ImmutableList<T> wrappedQueryForImmutableList(@Nonnull final SqlMapClient client,
			@Nonnull final String name) {
		try {
			ImmutableListBuilderRowHandler<T, T> rowHandler = ImmutableListBuilderRowHandler.identity();
			client.queryWithRowHandler(name, rowHandler);
			return rowHandler.build();
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Parameterized form of the method above; params reaches iBATIS unchanged.
	 */
	public static <T> ImmutableList<T> wrappedQueryForImmutableList(@Nonnull final SqlMapClient client,
			@Nonnull final String name, final Object params) {
		try {
			ImmutableListBuilderRowHandler<T, T> rowHandler2 = ImmutableListBuilderRowHandler.identity();
			client.queryWithRowHandler(name, params, rowHandler2);
			return rowHandler2.build();
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Like wrappedQueryForImmutableList, but equal rows collapse into one set element.
	 */
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(@Nonnull final SqlMapClient client,
			@Nonnull final String name) {
		try {
			ImmutableSetBuilderRowHandler<T> rowHandler = new ImmutableSetBuilderRowHandler<>();
			client.queryWithRowHandler(name, rowHandler);
			return rowHandler.build();
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Parameterized form; equal rows collapse as in the overload without params.
	 */
	@Nonnull
	public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(@Nonnull final SqlMapClient client,
			@Nonnull final String name, final Object params) {
		try {
			ImmutableSetBuilderRowHandler<T> rowHandler2 = new ImmutableSetBuilderRowHandler<T>();
			client.queryWithRowHandler(name, params, rowHandler2);
			return rowHandler2.build();
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * typeClass fixes T at the call site; the statement itself runs without parameters.
	 */
	public static <T> List<T> wrappedQueryForList(final Class<T> typeClass, final SqlMapClient client, final String name) {
		try {
			return client.queryForList(name);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * skip and max pass straight to iBATIS, which skips that many result rows and returns at most
	 * max, so skip 20 with max 10 yields rows 21 to 30.
	 */
	public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String name, final Object params,
			final int skip, final int max) {
		try {
			return client.queryForList(name, params, skip, max);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * iBATIS builds the map, taking each row's keyName property as the key and its valueName
	 * property as the value.
	 */
	public static <K, V> Map<K, V> wrappedQueryForMap(final SqlMapClient client, final String queryName,
			final Object params, final String keyName, final String valueName) {
		try {
			return client.queryForMap(queryName, params, keyName, valueName);
		} catch (SQLException e) {
			throw new DAOException("select", queryName, e);
		}
	}

	/**
	 * Without valueName, the whole row object is stored under its keyName property.
	 */
	public static <K, V> Map<K, V> wrappedQueryForMap(final SqlMapClient client, final String queryName,
			final Object params, final String keyName) {
		try {
			return client.queryForMap(queryName, params, keyName);
		} catch (SQLException e) {
			throw new DAOException("select", queryName, e);
		}
	}

	/**
	 * Builds an ImmutableMap from separate key and value functions, skipping rows where either
	 * yields null. ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key,
	 * so the rows, across every chunk they come from, must produce each key only once.
	 */
	@ParametersAreNonnullByDefault
	public static final class ImmutableMapBuilderRowHandler<D, K, V> implements TypedRowHandler<D> {

		private final Function<D, K> _keyFunction;
		private final Function<D, V> _valueFunction;
		private final ImmutableMap.Builder<K, V> _builder = ImmutableMap.builder();

		private ImmutableMapBuilderRowHandler(final Function<D, K> keyFunction,
				final Function<D, V> valueFunction) {
			_keyFunction = keyFunction;
			_valueFunction = valueFunction;
		}

		/**
		 * Both functions read through singlePropertyFunction, so a null valueName makes the whole
		 * row the value.
		 */
		public static <K, V> ImmutableMapBuilderRowHandler<Object, K, V> forProperties(final String keyName,
				@Nullable final String valueName) {
			return forFunctions(IbatisDAOUtil.<K> singlePropertyFunction(keyName),
					IbatisDAOUtil.<V> singlePropertyFunction(valueName));
		}

		/**
		 * Use this directly when keys or values must be computed rather than read from a single
		 * property.
		 */
		public static <D, K, V> ImmutableMapBuilderRowHandler<D, K, V> forFunctions(final Function<D, K> keyFunction,
				final Function<D, V> valueFunction) {
			return new ImmutableMapBuilderRowHandler<D, K, V>(keyFunction, valueFunction);
		}

		@Override
		public void handleTypedRow(final D input) {
			K key = _keyFunction.apply(input);
			V value = _valueFunction.apply(input);
			if (key != null && value != null) {
				_builder.put(key, value);
			}
		}

		@Nonnull
		public ImmutableMap<K, V> build() {
			return _builder.build();
		}

	}

	/**
	 * A callback interface which can be used in
	 * {@link #partitionOperation(String, Set, String, Set, PartitionCallback)}
	 */
	public static interface PartitionCallback {
		/**
		 * executes for the given parameter map an operation, database query.
		 */
		@Nonnull
		void apply(final HashMap<String, Object> params) throws SQLException;
	}

	/**
	 * Forwards with no value column, so each row object becomes the map value.
	 */
	@Nonnull
	public static <K, V, I> ImmutableMap<K, V> wrappedPartitionQueryForMap(
			@Nonnull final SqlMapClient client, @Nonnull final String queryName,
			@Nonnull final String keyName, @Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQueryForMap(client, queryName,
				keyName, null, ids, parameterFunction);
	}

	/**
	 * Delegates to wrappedPartitionQuery with one map handler shared by all chunks and builds it
	 * afterwards; a key that two chunks return makes build throw, and empty ids yield an empty
	 * map.
	 */
	@Nonnull
	public static <K, V, I> ImmutableMap<K, V> wrappedPartitionQueryForMap(
			@Nonnull final SqlMapClient client, @Nonnull final String queryName,
			@Nonnull final String keyName, @Nullable final String valueName,
			@Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQuery(
				client, queryName, ids,
				ImmutableMapBuilderRowHandler.<K, V>forProperties(keyName, valueName),
				parameterFunction).build();
	}

	/**
	 * The unchecked cast means a mismatched T is not detected here but shows up as
	 * ClassCastException at the caller's assignment.
	 */
	public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name, final Object params) {
		try {
			return (T) client.queryForObject(name, params);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Form without parameters, with the same unchecked cast.
	 */
	public static <T> T wrappedQueryForObject(final SqlMapClient client, final String name) {
		try {
			return (T) client.queryForObject(name);
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Returns whatever iBATIS insert yields, such as a key produced by the statement, cast
	 * unchecked to T.
	 */
	public static <T> T wrappedInsert(final SqlMapClient client, final String name, final Object params) {
		try {
			return (T) client.insert(name, params);
		} catch (SQLException e) {
			throw new DAOException("insert", name, e);
		}
	}

	/**
	 * Returns the row count iBATIS reports for the statement.
	 */
	public static int wrappedUpdate(final SqlMapClient client, final String name, final Object params) {
		try {
			return client.update(name, params);
		} catch (SQLException e) {
			throw new DAOException("update", name, e);
		}
	}

	/**
	 * Simple wrapper for update statements, e.g. for bulk updates with a in
	 * clause.
	 * 
	 * @return number of modified rows
	 */
	public static <I> int wrappedPartitionUpdate(
			@Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// Counts are summed across chunks: 2000 ids at size 900 run three updates, and if they
		// report 900, 900 and 200 rows the result is 2000; when CollectionUtil.isEmpty reports the
		// set empty nothing runs and 0 is returned.
		int updatedRows = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			try {
				for (Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					updatedRows += client.update(name, parameterFunction.apply(partition));
				}
			} catch (SQLException e) {
				// A failure in a later chunk ends the loop; updates already sent for earlier
				// chunks are not undone here, so a caller needing all or nothing must run this
				// inside a transaction.
				throw new DAOException("update", name, e);
			}
		}
		return updatedRows;
	}

	/**
	 * Runs the insert statement once per chunk, each chunk turned into one parameter by
	 * parameterFunction; the values insert returns are not kept.
	 */
	public static <I> void wrappedPartitionInsert(@Nonnull final SqlMapClient client,
			@Nonnull final String name, @Nullable final Iterable<? extends I> objects,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		if (!CollectionUtil.isEmpty(objects)) {
			try {
				for (Iterable<? extends I> partition : Iterables.partition(objects, _partitionSize)) {
					client.insert(name, parameterFunction.apply(partition));
				}
			} catch (SQLException e) {
				throw new DAOException("insert", name, e);
			}
		}
	}

	/**
	 * Calls back for every pairing of an ids1 chunk with an ids2 chunk, each time with a fresh map
	 * whose two keys hold the chunk lists. For example, 2000 ids1 and 1000 ids2 at size 900 give 3
	 * times 2, six callbacks. Nothing runs unless both sets are non-empty.
	 */
	public static void partitionOperation(@Nonnull final String key1,
			@Nullable final Set<?> ids1, @Nonnull final String key2,
			@Nullable final Set<?> ids2, @Nonnull final PartitionCallback callback) {
		if (!CollectionUtil.isEmpty(ids1)
				&& !CollectionUtil.isEmpty(ids2)) {
			try {
				for (Iterable<?> partition1 : Iterables.partition(ids1, _partitionSize)) {
					for (Iterable<?> partition2 : Iterables.partition(ids2, _partitionSize)) {
						HashMap<String, Object> params = Maps.newHashMap();
						params.put(key1, toIbatisList(partition1));
						params.put(key2, toIbatisList(partition2));
						callback.apply(params);
					}
				}
			} catch (SQLException e) {
				// This message names no statement, since the callback decides what runs.
				throw new DAOException("partition operation failed", e);
			}
		}
	}

	/**
	 * Returns the deleted row count iBATIS reports.
	 */
	public static int wrappedDelete(final SqlMapClient client, final String name) {
		try {
			return client.delete(name);
		} catch (SQLException e) {
			throw new DAOException("delete", name, e);
		}
	}

	public static int wrappedDelete(final SqlMapClient client, final String name, final Object params) {
		try {
			return client.delete(name, params);
		} catch (SQLException e) {
			throw new DAOException("delete", name, e);
		}
	}

	/**
	 * Hack, for quick and dirty queries that serves as a variable arguments
	 * substitute for
	 * {@link SqlMapClient#queryForObject(String, Object)} methods. Objects will
	 * be named by their type, i.e. first letter lowercase for the short class
	 * name. In case of duplicate names, i.e. at least two objects of the same
	 * type, they will be named "typeName2" etc.
	 */
	public static Map<String, Object> toParamMapByType(@Nonnull final Object... objects) {
		Map<String, Object> params = new HashMap<>();
		for (Object object : objects) {
			// Each element must be non-null, because its class supplies the key.
			String key = StringUtils.uncapitalize(object.getClass().getSimpleName());
			String uniqueKey = key;
			// Tries suffixes from 2 upward: for a Long, a Long and a String the keys become long,
			// long2 and string, and a third Long would take long3.
			for (int i = 2; params.containsKey(uniqueKey); uniqueKey = key + i++);
			params.put(uniqueKey, object);
		}
		return params;
	}

	/**
	 * Forwards with no value column, so each row object becomes the multimap value.
	 */
	@Nonnull
	public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(
			@Nonnull SqlMapClient client, @Nonnull String name,
			@Nonnull final String keyColumn, @Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQueryForMultimap(client, name,
				keyColumn, null, ids, parameterFunction);
	}

	@Nonnull
	public static <K, V, I> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(
			@Nonnull SqlMapClient client, @Nonnull String name,
			@Nonnull final String keyColumn, @Nullable final String valueColumn,
			@Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// The builder is handed to the row handler and read back after all chunks, so rows from
		// every chunk collect in one ImmutableListMultimap that keeps repeated key-value pairs.
		ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.<K, V> builder();
		wrappedPartitionQuery(client, name, ids,
				new MultiMapRowHandler<K, V, ImmutableListMultimap.Builder<K, V>>(
						IbatisDAOUtil.<K> singlePropertyFunction(keyColumn), builder, valueColumn),
				parameterFunction);
		return builder.build();
	}

	@Nonnull
	public static <K, V, I> ImmutableSetMultimap<K, V> wrappedPartitionQueryForSetMultimap(
			@Nonnull SqlMapClient client, @Nonnull String name,
			@Nonnull final String keyColumn, @Nullable final String valueColumn,
			@Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// Same flow as the list form, but the set multimap keeps a key-value pair once even when
		// several chunks return it.
		ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.<K, V> builder();
		wrappedPartitionQuery(client, name, ids,
				new MultiMapRowHandler<K, V, ImmutableSetMultimap.Builder<K, V>>(
						IbatisDAOUtil.<K> singlePropertyFunction(keyColumn), builder, valueColumn),
				parameterFunction);
		return builder.build();
	}

	/**
	 * Runs one unpartitioned query into the given builder and returns that same builder, letting
	 * the caller choose the multimap kind; params may be null.
	 */
	@Nonnull
	private static <K, V, B extends ImmutableMultimap.Builder<K, V>> B wrappedQueryForMultimapInternal(
			@Nonnull final B builder, @Nonnull final SqlMapClient client, @Nonnull final String name,
			@Nonnull final Function<Object, K> keyFunction, @Nullable final String valueColumn,
			@Nullable final Object params) {
		try {
			client.queryWithRowHandler(name, params, new MultiMapRowHandler<K, V, B>(keyFunction, builder, valueColumn));
			return builder;
		} catch (SQLException e) {
			throw new DAOException("select", name, e);
		}
	}

	/**
	 * Creates a function reading the given property of its input; with a
	 * {@code null} property name the input itself is returned.
	 */
	@Nonnull
	public static <K> Function<Object, K> singlePropertyFunction(@Nullable final String propertyName) {
		// Captures the name and delegates each apply to probe, so a null name returns the row
		// itself and any other name reads that property.
		return new Function<Object, K>() {

			@Override
			public K apply(final Object input) {
				return probe(input, propertyName);
			}
		};
	}

	/**
	 * Turns keyColumn into a property reader and defers to the overload keyed by a function.
	 */
	@Nonnull
	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(@Nonnull final SqlMapClient client,
			@Nonnull final String name, @Nonnull final String keyColumn, @Nullable final String valueColumn,
			@Nullable final Object params) {
		return wrappedQueryForSetMultiMap(client, name,
				IbatisDAOUtil.<K> singlePropertyFunction(keyColumn), valueColumn, params);
	}

	/**
	 * Fixes the builder type to ImmutableSetMultimap, so repeated key-value pairs collapse.
	 */
	@Nonnull
	public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(@Nonnull final SqlMapClient client,
			@Nonnull final String name, @Nonnull final Function<Object, K> keyFunction,
			@Nullable final String valueColumn, @Nullable final Object params) {
		return IbatisDAOUtil.<K, V, ImmutableSetMultimap.Builder<K, V>> wrappedQueryForMultimapInternal(
				ImmutableSetMultimap.<K, V> builder(), client, name,
				keyFunction, valueColumn, params).build();
	}

	/**
	 * Forwards with a null value column, so each row object becomes the cell value.
	 */
	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(
			@Nonnull SqlMapClient client, @Nonnull String name,
			@Nonnull final String rowColumn, @Nonnull final String colColumn,
			@Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		return wrappedPartitionQueryForTable(client, name,
				rowColumn, colColumn, null, ids, parameterFunction);
	}

	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(@Nonnull SqlMapClient client,
			@Nonnull String name, @Nonnull final String rowColumn, @Nonnull final String colColumn,
			@Nullable final String valColumn, @Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// The three column names become property readers; a null valColumn reads back the whole
		// row.
		return wrappedPartitionQueryForTable(client, name, singlePropertyFunction(rowColumn),
				singlePropertyFunction(colColumn), singlePropertyFunction(valColumn), ids, parameterFunction);
	}

	@Nonnull
	public static <I, R, C, V> ImmutableTable<R, C, V> wrappedPartitionQueryForTable(
			@Nonnull SqlMapClient client, @Nonnull String name, @Nonnull Function<Object, R> rowFunction,
			@Nonnull Function<Object, C> colFunction, @Nonnull Function<Object, V> valFunction,
			@Nullable final Set<? extends I> ids, @Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// One TableRowHandler collects rows from every chunk; ImmutableTable.Builder.build throws
		// IllegalArgumentException when two rows share both row and column key, so each pair must
		// occur once across all chunks.
		return wrappedPartitionQuery(client, name, ids,
				new TableRowHandler<R, C, V>(rowFunction, colFunction, valFunction),
				parameterFunction).build();
	}

	private static final class TableRowHandler<R, C, V> implements RowHandler {

		private final ImmutableTable.Builder<R, C, V> _builder = ImmutableTable.builder();
		private final Function<Object, R> _rowFunction;
		private final Function<Object, C> _colFunction;
		private final Function<Object, V> _valFunction;

		public TableRowHandler(@Nonnull final Function<Object, R> rowFunction,
				@Nonnull final Function<Object, C> colFunction,
				@Nonnull final Function<Object, V> valFunction) {
			_rowFunction = rowFunction;
			_colFunction = colFunction;
			_valFunction = valFunction;
		}

		public ImmutableTable<R, C, V> build() {
			return _builder.build();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleRow(final Object valueObject) {
			// Skips null rows and rows where any of the three functions yields null, since the
			// table builder rejects nulls.
			if (valueObject != null) {
				R row = _rowFunction.apply(valueObject);
				C col = _colFunction.apply(valueObject);
				V val = _valFunction.apply(valueObject);
				if (row != null && col != null && val != null) {
					_builder.put(row, col, val);
				}
			}
		}
	}

	/**
	 * Splits list with Lists.partition into chunks of maxBatchSize, which must be positive, and
	 * runs each chunk as its own iBATIS batch: startBatch, one process call per element, then
	 * executeBatch, whose counts are summed. For example, 2500 elements with maxBatchSize 1000
	 * give batches of 1000, 1000 and 500. A SQLException ends the loop, so later chunks never run.
	 */
	public static <T> int executeInBatch(@Nonnull final SqlMapClient client,
			@Nonnull final List<T> list, final int maxBatchSize, @Nonnull final BatchStatementProcessor<T> creator) {
		int result = 0;
		for (List<T> partition : Lists.partition(list, maxBatchSize)) {
			try {
				client.startBatch();
				for (T t : partition) {
					creator.process(client, t);
				}
				result += client.executeBatch();
			} catch (SQLException e) {
				throw new DAOException("Error execute in batch", e);
			}
		}
		return result;
	}

	public static <T, K> int executeInBatch(@Nonnull final SqlMapClient client,
			@Nonnull final List<T> list1, @Nonnull final List<K> list2, final int maxBatchSize,
			@Nonnull final BatchStatementProcessor<Tuple<T, K>> creator) {
		// Pairs every element of list1 with every element of list2, list1 outer, so 3 and 4
		// elements give 12 tuples ordered a1 with b1, a1 with b2 and so on; maxBatchSize then
		// limits the tuple count per batch.
		List<Tuple<T, K>> list = new ArrayList<>(list1.size() * list2.size());
		for (T item1 : list1) {
			for (K item2 : list2) {
				list.add(new Tuple<>(item1, item2));
			}
		}
		return executeInBatch(client, list, maxBatchSize, creator);
	}

	@Nonnull
	public static <T> List<T> toIbatisList(@Nonnull final Iterable<T> l) {
		// ArrayLists come back as the same object, without a copy, so the statement parameter and
		// the caller's list are shared; immutable collections go through asList, and anything else
		// is copied into a new ArrayList.
		if (l instanceof ArrayList) {
			// Yes, that's weird, but it saves re-copying
			return (ArrayList<T>) l;
		} else if (l instanceof ImmutableCollection) {
			return ((ImmutableCollection<T>) l).asList();
		} else {
			return Lists.newArrayList(l);
		}
	}

	/**
	 * Shared iBATIS probe that reads a named property from row objects for the row handlers and
	 * for probe.
	 */
	static private final Probe PROBE = ProbeFactory.getProbe();

	/**
	 * Use this function transformation in cases when you don't receive an
	 * {@link Id} but anything else.
	 * 
	 * @param key
	 *            may be {@code null}
	 */
	@CheckForNull
	public static <T> T probe(@Nullable Object input, @Nullable String key) {
		// Probes only when both input and key are present; a null key yields the input itself,
		// which is how a null column name selects the whole row.
		Object result = input != null && key != null ? PROBE.getObject(input, key) : input;
		return (T) result;
	}

	/**
	 * Partitioning/partitioned queries can be used to prevent exceeding the
	 * maximum number of parameters in PostgreSQL (about 32768.)
	 */
	@Nonnull
	public static <I, T> ImmutableList<T> wrappedPartitionQueryForImmutableList(
			@Nonnull SqlMapClient client, @Nonnull String queryName,
			@Nullable Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// Every chunk feeds one identity list handler, so the result joins chunk results in chunk
		// order, without null rows.
		return wrappedPartitionQuery(client, queryName, ids,
				ImmutableListBuilderRowHandler.<T> identity(), parameterFunction).build();
	}

	/**
	 * Partitioning/partitioned queries can be used to prevent exceeding the
	 * maximum number of parameters in PostgreSQL (about 32768.)
	 */
	@Nonnull
	public static <I, T> ImmutableSet<T> wrappedPartitionQueryForImmutableSet(
			@Nonnull SqlMapClient client, @Nonnull String queryName, @Nullable Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// A row returned by several chunks appears once in the resulting set.
		return wrappedPartitionQuery(client, queryName, ids,
				new ImmutableSetBuilderRowHandler<T>(), parameterFunction).build();
	}

	/**
	 * Partitioning/partitioned queries can be used to prevent exceeding the
	 * maximum number of parameters in PostgreSQL (about 32768.)
	 */
	@Nonnull
	public static <I, T extends RowHandler> T wrappedPartitionQuery(
			@Nonnull SqlMapClient client, @Nonnull String queryName,
			@Nullable Set<? extends I> ids, @Nonnull T rowHandler,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		// When CollectionUtil.isEmpty reports ids empty, no statement runs and the handler comes
		// back untouched, so the callers' build calls yield empty results.
		if (!CollectionUtil.isEmpty(ids)) {
			try {
				// Every chunk reuses the same rowHandler, which is what merges the chunk results;
				// a failing chunk throws, leaving earlier rows in the handler but never returning
				// it.
				for (Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					client.queryWithRowHandler(queryName, parameterFunction.apply(partition), rowHandler);
				}
			} catch (SQLException e) {
				throw new DAOException("select", queryName, e);
			}
		}
		return rowHandler;
	}

	/**
	 * Partitioning/partitioned queries can be used to prevent exceeding the
	 * maximum number of parameters in PostgreSQL (about 32768.)
	 */
	public static <I> int wrappedPartitionDelete(@Nonnull final SqlMapClient client,
			@Nonnull final String queryName, @Nullable final Set<? extends I> ids,
			@Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		int totalDeleted = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			try {
				for (Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
					// Deleted counts add up across chunks, as in wrappedPartitionUpdate.
					totalDeleted += client.delete(queryName, parameterFunction.apply(partition));
				}
			} catch (SQLException e) {
				throw new DAOException("delete", queryName, e);
			}
		}
		return totalDeleted;
	}

	/**
	 * query for count of all entries in partitioned queries
	 */
	public static <I> int wrappedPartitionQueryForCount(@Nonnull SqlMapClient client, @Nonnull String queryName,
			@Nullable Set<? extends I> ids, @Nonnull Function<Iterable<? extends I>, ?> parameterFunction) {
		int count = 0;
		if (!CollectionUtil.isEmpty(ids)) {
			for (Iterable<? extends I> partition : Iterables.partition(ids, _partitionSize)) {
				Object object = IbatisDAOUtil.wrappedQueryForObject(client, queryName, parameterFunction
						.apply(partition));
				// Each chunk's result must be an Integer; null, or another number type such as
				// Long, raises DAOException. SQL errors arrive already wrapped by
				// wrappedQueryForObject, and chunk counts of 900 and 150 sum to 1050.
				if (!(object instanceof Integer)) {
					throw new DAOException("this query \"" + queryName + "\" needs resultClass=\"Integer\"!");
				}
				Integer partitionedCount = (Integer) object;
				count += partitionedCount.intValue();
			}
		}
		return count;
	}

	/**
	 * 1000 - 100 gives 900 items per chunk, used by every partitioned method until
	 * setPartitionSize changes it.
	 */
	private static final int DEFAULT_PARTITION_SIZE = 1000 - 100;

	/**
	 * Static and volatile, so one setting applies to every caller of this class and a change is
	 * seen by other threads on their next partitioned call; a loop already running keeps the size
	 * it started with.
	 */
	private static volatile int _partitionSize = DEFAULT_PARTITION_SIZE;

	/**
	 * The value is not checked here; a non-positive size fails only when Iterables.partition
	 * rejects it on the next partitioned call that has ids.
	 */
	public static void setPartitionSize(final int partitionSize) {
		_partitionSize = partitionSize;
	}

	/**
	 * Restores the DEFAULT_PARTITION_SIZE of 900.
	 */
	public static void resetPartitionSize() {
		_partitionSize = DEFAULT_PARTITION_SIZE;
	}
}
