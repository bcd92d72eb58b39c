package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.ImmutableListBuilderRowHandler;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.ImmutableMapBuilderRowHandler;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fluent access to the iBATIS statements of one sqlMap namespace, e.g.
 * {@code builder.select("getPersonsByIds").partition(ids).asMap(DBPerson::getId)} or
 * {@code builder.update("updateSetting").param("personId", id, "key", key)}. Statement ids are prefixed
 * with the namespace ("Namespace.id"); the ...DbSpecific variants use the statement of the configured
 * database type ("Namespace.id_dbType", e.g. "Like.like_postgres"). Failures are thrown as
 * {@link DAOException}.
 */
@ParametersAreNonnullByDefault
public class IbatisStatementBuilder {

    /**
     * Statements that run in one JDBC batch (see {@link IbatisStatementBuilder#batch(BatchCallback)}).
     */
    @FunctionalInterface
    public interface BatchCallback {
        /**
         * Issues the statements of the batch, directly on the client or through the statement builder.
         */
        void execute(SqlMapClient sqlMapClient) throws SQLException;
    }

    /**
     * Shared by all statements of this builder; the inner statement classes run their statements
     * on it.
     */
    private final SqlMapClient _client;

    private final String _namespace;

    /**
     * Only the ...DbSpecific methods need it; a null or blank type fails them with DAOException,
     * and the rest work without it.
     */
    @Nullable
    private final String _dbType;

    /**
     * @param client the client of the sqlMap configuration
     * @param namespace the namespace of the statements
     * @param dbType the database type that selects the ...DbSpecific statements, e.g. "postgres"
     */
    public IbatisStatementBuilder(final SqlMapClient client, final String namespace, @Nullable final String dbType) {
        _client = client;
        _namespace = namespace;
        _dbType = dbType;
    }

    @Nonnull
    private String statementId(final String id) {
        // Namespace and id joined by a dot, e.g. "ShadowTable" and "deleteOldRecords" give
        // "ShadowTable.deleteOldRecords".
        return _namespace + "." + id;
    }

    @Nonnull
    private String dbSpecificStatementId(final String id) {
        // Without this check a blank type would yield an id ending in "_"; the error names the
        // statement id instead.
        if (_dbType == null || _dbType.trim().isEmpty()) {
            throw new DAOException("No database type configured for the database specific statement " + statementId(id));
        }
        // Trimmed and lowercased, so a configured " Postgres " and id "like" in namespace "Like"
        // give "Like.like_postgres".
        return statementId(id) + "_" + _dbType.trim().toLowerCase();
    }

    /**
     * A select statement; the type argument only documents the expected result.
     */
    @Nonnull
    public <T> SelectStatement select(final String id) {
        // The type argument T is not used; the result type is chosen by the as... method called
        // later.
        return new SelectStatement(statementId(id));
    }

    /**
     * The select statement of the configured database type.
     */
    @Nonnull
    public <T> SelectStatement selectDbSpecific(final String id) {
        return new SelectStatement(dbSpecificStatementId(id));
    }

    @Nonnull
    public InsertStatement insert(final String id) {
        return new InsertStatement(statementId(id));
    }

    @Nonnull
    public InsertStatement insertDbSpecific(final String id) {
        return new InsertStatement(dbSpecificStatementId(id));
    }

    @Nonnull
    public UpdateStatement update(final String id) {
        // The operation string makes param call update or delete on the client and is named in the
        // DAOException.
        return new UpdateStatement(statementId(id), "update");
    }

    @Nonnull
    public UpdateStatement updateDbSpecific(final String id) {
        return new UpdateStatement(dbSpecificStatementId(id), "update");
    }

    @Nonnull
    public UpdateStatement delete(final String id) {
        return new UpdateStatement(statementId(id), "delete");
    }

    /**
     * Runs the statements of the callback in one JDBC batch.
     *
     * @return the number of rows the batch changed
     */
    public int batch(final BatchCallback callback) {
        try {
            // Statements issued by the callback between startBatch and executeBatch are collected
            // and sent together.
            _client.startBatch();
            callback.execute(_client);
            return _client.executeBatch();
        } catch (final SQLException e) {
            // Only SQLException is wrapped; runtime exceptions of the callback pass through
            // unchanged.
            throw new DAOException("Error executing batch in namespace " + _namespace, e);
        }
    }

    /**
     * Builds the parameter map of key value pairs.
     */
    @Nonnull
    static Map<String, Object> toParamMap(final String key, @Nullable final Object value, final Object... moreKeysAndValues) {
        // Pairs are required: param("a", 1, "b") fails here rather than binding "b" to nothing.
        if (moreKeysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        // A HashMap because parameter values may be null, which ImmutableMap would reject.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        for (int i = 0; i < moreKeysAndValues.length; i += 2) {
            // A later repeated key overwrites the earlier value; a key that is not a String fails
            // with ClassCastException.
            params.put((String) moreKeysAndValues[i], moreKeysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * The parameter function of a partitioned statement: each partition is passed as list (iterate over
     * the parameter itself in the sqlMap).
     */
    @Nonnull
    static <I> Function<Iterable<? extends I>, ?> listParameter() {
        return new Function<Iterable<? extends I>, Object>() {
            @Override
            public Object apply(@Nullable final Iterable<? extends I> input) {
                // The partition is copied into a list; a null element would make
                // ImmutableList.copyOf throw NullPointerException.
                return IbatisDAOUtil.toIbatisList(ImmutableList.copyOf(input));
            }
        };
    }

    /**
     * A select statement that waits for its parameter.
     */
    public final class SelectStatement {

        private final String _id;

        SelectStatement(final String id) {
            _id = id;
        }

        @Nonnull
        public Query noParam() {
            return new Query(_id, null);
        }

        @Nonnull
        public Query param(@Nullable final Object param) {
            // A single argument always selects this overload, since the key value form needs at
            // least a key and a value.
            return new Query(_id, param);
        }

        @Nonnull
        public Query param(final String key, @Nullable final Object value, final Object... moreKeysAndValues) {
            return new Query(_id, toParamMap(key, value, moreKeysAndValues));
        }

        /**
         * Runs the select once for every partition of the ids; each partition is the parameter (a list).
         */
        @Nonnull
        public IbatisPartitionResultBuilder partition(final Iterable<?> ids) {
            // Nothing runs yet; the ids are copied into a set, so duplicates are queried once.
            return new IbatisPartitionResultBuilder(_client, _id, ids, IbatisStatementBuilder.listParameter());
        }

        /**
         * Runs the select once for every partition of the ids; the parameter is a map with the
         * partition (a list) under the name and the other data.
         */
        @Nonnull
        public IbatisPartitionResultBuilder partition(final String name, final Iterable<?> ids, final Map<String, ?> otherParams) {
            return new IbatisPartitionResultBuilder(_client, _id, ids,
                IbatisDAOUtil.createParameterFunctionForIdsWithMapData(name, otherParams));
        }

        @Nonnull
        public IbatisPartitionResultBuilder partition(final String name, final Iterable<?> ids) {
            // An empty map of other data: the parameter holds only the partition under the name.
            return partition(name, ids, ImmutableMap.<String, Object>of());
        }

        /**
         * Runs the select once for every partition of the ids; the parameter is a map with the
         * partition (a list) under the name and the other key value pairs.
         */
        @Nonnull
        public IbatisPartitionResultBuilder partition(final String name, final Iterable<?> ids, final String key,
                @Nullable final Object value, final Object... moreKeysAndValues) {
            return partition(name, ids, toParamMap(key, value, moreKeysAndValues));
        }

        /**
         * Runs the select once for every partition of the ids with the parameter the function makes of
         * the partition.
         */
        @Nonnull
        public <I> IbatisPartitionResultBuilder partition(final Iterable<? extends I> ids,
                final Function<Iterable<? extends I>, ?> parameterFunction) {
            return new IbatisPartitionResultBuilder(_client, _id, ids, parameterFunction);
        }
    }

    /**
     * A select statement with its parameter; the as... and ...Consumer methods run it.
     */
    public final class Query {

        private final String _id;

        @Nullable
        private final Object _param;

        Query(final String id, @Nullable final Object param) {
            _id = id;
            _param = param;
        }

        private void run(final RowHandler rowHandler) {
            try {
                // Every row goes to the handler while the statement runs; SQLException becomes
                // DAOException naming "select" and the statement.
                _client.queryWithRowHandler(_id, _param, rowHandler);
            } catch (final SQLException e) {
                throw new DAOException("select", _id, e);
            }
        }

        /**
         * @return the single result, or null if there is none
         * @throws DAOException if there is more than one result
         */
        @CheckForNull
        public <T> T asObject() {
            return IbatisDAOUtil.wrappedQueryForObject(_client, _id, _param);
        }

        /**
         * @return the single result, or null if there is none
         * @throws DAOException if there is more than one result
         */
        @CheckForNull
        public Object singleObject() {
            // Same as asObject, for callers that need no type argument.
            return asObject();
        }

        /**
         * @return the result of a count statement (resultClass int); 0 if it returns no row
         */
        public int asCount() {
            final Object result = asObject();
            // A count statement that returns no row counts as 0.
            if (result == null) {
                return 0;
            }
            if (!(result instanceof Number)) {
                // A non-numeric resultClass, e.g. a string, is rejected instead of being parsed.
                throw new DAOException("this query \"" + _id + "\" needs a numeric resultClass!");
            }
            // Narrowed to int: a Long result above Integer.MAX_VALUE does not keep its value.
            return ((Number) result).intValue();
        }

        /**
         * @return the rows (null rows left out)
         */
        @Nonnull
        public <T> ImmutableList<T> asList() {
            final ImmutableListBuilderRowHandler<T, T> handler = ImmutableListBuilderRowHandler.identity();
            run(handler);
            return handler.build();
        }

        /**
         * @return the rows mapped by the function (null results left out)
         */
        @Nonnull
        public <D, T> ImmutableList<T> asList(final Function<D, T> function) {
            final ImmutableListBuilderRowHandler<D, T> handler = ImmutableListBuilderRowHandler.forFunction(function);
            run(handler);
            return handler.build();
        }

        /**
         * @return the distinct rows (null rows left out)
         */
        @Nonnull
        public <T> ImmutableSet<T> asSet() {
            // Duplicates are dropped after all rows are read; the first occurrence keeps its
            // position.
            return ImmutableSet.copyOf(this.<T>asList());
        }

        /**
         * @return the values of the value property by the key property of the rows
         */
        @Nonnull
        public <K, V> ImmutableMap<K, V> asMap(final String keyProperty, @Nullable final String valueProperty) {
            final ImmutableMapBuilderRowHandler<Object, K, V> handler = ImmutableMapBuilderRowHandler.forProperties(keyProperty, valueProperty);
            run(handler);
            return handler.build();
        }

        /**
         * @return the rows by the key the function computes of them
         */
        @Nonnull
        public <K, V> ImmutableMap<K, V> asMap(final Function<? super V, ? extends K> keyFunction) {
            final ImmutableMapBuilderRowHandler<V, K, V> handler = ImmutableMapBuilderRowHandler.forFunctions(
                IbatisStatementBuilder.<V, K>narrow(keyFunction), Functions.<V>identity());
            run(handler);
            return handler.build();
        }

        @Nonnull
        public <K, V> ImmutableSetMultimap<K, V> asSetMultimap(final String keyProperty, @Nullable final String valueProperty) {
            return IbatisDAOUtil.wrappedQueryForSetMultiMap(_client, _id, keyProperty, valueProperty, _param);
        }

        @Nonnull
        public <K, V> ImmutableListMultimap<K, V> asListMultimap(final String keyProperty, @Nullable final String valueProperty) {
            final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
            // Null rows and rows whose key or value is null are skipped; duplicate pairs are kept
            // in row order.
            run(new MultimapRowHandler<K, V>(builder, keyProperty, valueProperty));
            return builder.build();
        }

        /**
         * Hands every row to the consumer.
         *
         * @return the number of rows
         */
        public <T> int executeWithConsumer(final Consumer<T> consumer) {
            // A one-element array, because the anonymous handler cannot assign a local variable of
            // the method.
            final int[] count = { 0 };
            run(new IbatisDAOUtil.TypedRowHandler<T>() {
                @Override
                public void handleTypedRow(final T value) {
                    count[0]++;
                    consumer.accept(value);
                }
            });
            return count[0];
        }

        /**
         * Hands the key and value property of every row to the consumer.
         *
         * @return the number of rows
         */
        public <K, V> int executeWithBiConsumer(final String keyProperty, final String valueProperty, final BiConsumer<K, V> consumer) {
            final int[] count = { 0 };
            run(new RowHandler() {
                @Override
                public void handleRow(final Object row) {
                    // Counted and handed on for every row; key and value are not checked for null
                    // here.
                    count[0]++;
                    consumer.accept(IbatisDAOUtil.<K>probe(row, keyProperty), IbatisDAOUtil.<V>probe(row, valueProperty));
                }
            });
            return count[0];
        }

        /**
         * Hands the rows in lists of at most chunkSize rows to the consumer.
         *
         * @return the number of rows
         */
        public <T> int consumeChunkedList(final int chunkSize, final Consumer<ImmutableList<T>> consumer) {
            final ChunkingRowHandler<T> handler = new ChunkingRowHandler<T>(chunkSize, consumer);
            run(handler);
            // Hands over the last partial chunk: with chunkSize 100 and 250 rows the consumer gets
            // 100, 100, then 50 here.
            handler.flush();
            // Null rows are counted but never reach the consumer, so the count can exceed the rows
            // handed over.
            return handler._count;
        }

        /**
         * Hands the distinct rows in sets of at most chunkSize rows to the consumer.
         *
         * @return the number of rows
         */
        public <T> int consumeChunkedSet(final int chunkSize, final Consumer<ImmutableSet<T>> consumer) {
            // Deduplicates within each chunk only: equal rows in two chunks both arrive, and a set
            // may be smaller than chunkSize.
            return consumeChunkedList(chunkSize, (final ImmutableList<T> chunk) -> consumer.accept(ImmutableSet.copyOf(chunk)));
        }

        /**
         * Hands the key and value properties of the rows in maps of at most chunkSize entries to the
         * consumer.
         *
         * @return the number of rows
         */
        public <K, V> int consumeChunkedMap(final int chunkSize, final String keyProperty, final String valueProperty,
                final Consumer<ImmutableMap<K, V>> consumer) {
            return consumeChunkedList(chunkSize, (final ImmutableList<Object> chunk) -> {
                final ImmutableMap.Builder<K, V> map = ImmutableMap.builder();
                for (final Object row : chunk) {
                    final K key = IbatisDAOUtil.probe(row, keyProperty);
                    final V value = IbatisDAOUtil.probe(row, valueProperty);
                    // Rows with a null key or value are left out of the map but still counted.
                    if (key != null && value != null) {
                        map.put(key, value);
                    }
                }
                // A key repeated within a chunk keeps its last value instead of failing the build.
                consumer.accept(map.buildKeepingLast());
            });
        }
    }

    /**
     * An insert statement that waits for its parameter.
     */
    public final class InsertStatement {

        private final String _id;

        InsertStatement(final String id) {
            _id = id;
        }

        /**
         * Runs the insert.
         *
         * @return the result with the generated key the statement selects (selectKey)
         */
        @Nonnull
        public InsertResult param(@Nullable final Object param) {
            // The insert runs now, not when the result is read; the result only holds the key.
            return new InsertResult(_id, IbatisDAOUtil.wrappedInsert(_client, _id, param));
        }

        /**
         * Runs the insert with a parameter map of the key value pairs.
         *
         * @return the result with the generated key the statement selects (selectKey)
         */
        @Nonnull
        public InsertResult param(final String key, @Nullable final Object value, final Object... moreKeysAndValues) {
            return param(toParamMap(key, value, moreKeysAndValues));
        }

        /**
         * Runs the insert once for every partition of the objects; each partition is the parameter (a
         * list).
         */
        public void partition(final Iterable<?> objects) {
            // Runs at once; no generated keys are returned for partitioned inserts.
            IbatisDAOUtil.wrappedPartitionInsert(_client, _id, objects, IbatisStatementBuilder.listParameter());
        }

        /**
         * Runs the insert once for every partition of the objects; the parameter is a map with the
         * partition under the name and the other data.
         */
        public void partition(final String name, final Iterable<?> objects, final Map<String, ?> otherParams) {
            IbatisDAOUtil.wrappedPartitionInsert(_client, _id, objects,
                IbatisDAOUtil.createParameterFunctionForIdsWithMapData(name, otherParams));
        }
    }

    /**
     * The result of an executed insert: the key the statement generated, if it selects one.
     */
    public static final class InsertResult {

        private final String _id;

        @Nullable
        private final Object _key;

        InsertResult(final String id, @Nullable final Object key) {
            _id = id;
            _key = key;
        }

        /**
         * @return the generated key
         * @throws DAOException if the statement selected no key
         */
        @Nonnull
        @SuppressWarnings("unchecked")
        public <K> K get() {
            // A null key means the statement has no selectKey or it selected nothing.
            if (_key == null) {
                throw new DAOException("The insert statement " + _id + " returned no generated key");
            }
            // Unchecked: a K other than the key's type fails only where the caller uses the value.
            return (K) _key;
        }

        /**
         * @return the generated key, or null if the statement selected none
         */
        @CheckForNull
        @SuppressWarnings("unchecked")
        public <K> K orNull() {
            return (K) _key;
        }
    }

    /**
     * An update or delete statement that waits for its parameter.
     */
    public final class UpdateStatement {

        private final String _id;

        private final String _operation;

        UpdateStatement(final String id, final String operation) {
            _id = id;
            _operation = operation;
        }

        /**
         * Runs the statement without parameter.
         *
         * @return the number of changed rows
         */
        public int noParam() {
            // Calls param(Object) with null; the key value overload needs at least two arguments.
            return param(null);
        }

        /**
         * Runs the statement.
         *
         * @return the number of changed rows
         */
        public int param(@Nullable final Object param) {
            try {
                // The operation chosen by the factory method decides between the client's delete
                // and update.
                return "delete".equals(_operation) ? _client.delete(_id, param) : _client.update(_id, param);
            } catch (final SQLException e) {
                throw new DAOException(_operation, _id, e);
            }
        }

        /**
         * Runs the statement with a parameter map of the key value pairs.
         *
         * @return the number of changed rows
         */
        public int param(final String key, @Nullable final Object value, final Object... moreKeysAndValues) {
            return param(toParamMap(key, value, moreKeysAndValues));
        }

        /**
         * Runs the statement once for every partition of the ids; each partition is the parameter (a
         * list).
         *
         * @return the number of changed rows
         */
        public int partition(final Iterable<?> ids) {
            return partition(ids, IbatisStatementBuilder.listParameter());
        }

        /**
         * Runs the statement once for every partition of the ids; the parameter is a map with the
         * partition under the name and the other data.
         *
         * @return the number of changed rows
         */
        public int partition(final String name, final Iterable<?> ids, final Map<String, ?> otherParams) {
            return partition(ids, IbatisDAOUtil.createParameterFunctionForIdsWithMapData(name, otherParams));
        }

        /**
         * Runs the statement once for every partition of the ids; the parameter is a map with the
         * partition under the name and the other key value pairs.
         *
         * @return the number of changed rows
         */
        public int partition(final String name, final Iterable<?> ids, final String otherKey, @Nullable final Object otherValue,
                final Object... moreKeysAndValues) {
            return partition(name, ids, toParamMap(otherKey, otherValue, moreKeysAndValues));
        }

        private <I> int partition(final Iterable<? extends I> ids, final Function<Iterable<? extends I>, ?> parameterFunction) {
            // Copied to a set, so duplicate ids are sent once.
            final ImmutableSet<? extends I> set = ImmutableSet.copyOf(ids);
            return "delete".equals(_operation)
                ? IbatisDAOUtil.wrappedPartitionDelete(_client, _id, set, parameterFunction)
                : IbatisDAOUtil.wrappedPartitionUpdate(_client, _id, set, parameterFunction);
        }
    }

    @SuppressWarnings("unchecked")
    static <V, K> Function<V, K> narrow(final Function<? super V, ? extends K> function) {
        // The cast holds because the function is only applied to V values and its results are used
        // as K.
        return (Function<V, K>) function;
    }

    /**
     * Collects key and value property (or the row itself) of the rows into a multimap.
     */
    static final class MultimapRowHandler<K, V> implements RowHandler {

        private final com.google.common.collect.ImmutableMultimap.Builder<K, V> _builder;

        private final String _keyProperty;

        @Nullable
        private final String _valueProperty;

        MultimapRowHandler(final com.google.common.collect.ImmutableMultimap.Builder<K, V> builder, final String keyProperty,
                @Nullable final String valueProperty) {
            _builder = builder;
            _keyProperty = keyProperty;
            _valueProperty = valueProperty;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleRow(final Object row) {
            // Null rows are skipped before probing the properties.
            if (row == null) {
                return;
            }
            final K key = IbatisDAOUtil.probe(row, _keyProperty);
            // Without a value property the row itself is the value.
            final V value = _valueProperty != null ? IbatisDAOUtil.<V>probe(row, _valueProperty) : (V) row;
            if (key != null && value != null) {
                _builder.put(key, value);
            }
        }
    }

    /**
     * Hands the rows in chunks to a consumer.
     */
    private static final class ChunkingRowHandler<T> implements RowHandler {

        private final int _chunkSize;

        private final Consumer<ImmutableList<T>> _consumer;

        private ImmutableList.Builder<T> _chunk = ImmutableList.builder();

        /**
         * Counts the rows in the current chunk, as the builder does not expose its size.
         */
        private int _inChunk;

        /**
         * All rows passed to handleRow, null rows included.
         */
        private int _count;

        ChunkingRowHandler(final int chunkSize, final Consumer<ImmutableList<T>> consumer) {
            // Rejected before any row is read; zero or less would give chunks of one row.
            if (chunkSize <= 0) {
                throw new IllegalArgumentException("chunkSize must be positive: " + chunkSize);
            }
            _chunkSize = chunkSize;
            _consumer = consumer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleRow(final Object row) {
            _count++;
            if (row == null) {
                return;
            }
            _chunk.add((T) row);
            _inChunk++;
            // Flushes as soon as the chunk is full: with chunkSize 100, rows 1 to 100 go out on
            // the 100th.
            if (_inChunk >= _chunkSize) {
                flush();
            }
        }

        void flush() {
            // An empty chunk is never handed over, so 0 rows or an exact multiple of chunkSize
            // give no empty trailing chunk.
            if (_inChunk > 0) {
                final ImmutableList<T> chunk = _chunk.build();
                // Reset before the consumer runs, so a chunk is handed over at most once even if
                // the consumer throws.
                _chunk = ImmutableList.builder();
                _inChunk = 0;
                _consumer.accept(chunk);
            }
        }
    }
}
