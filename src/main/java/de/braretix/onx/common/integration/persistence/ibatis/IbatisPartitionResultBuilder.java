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

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A select statement that runs once for every partition of a set of ids (so a query never gets more
 * parameters than the database allows) and merges the rows of all partitions; the as... methods run
 * it. Made by {@link IbatisStatementBuilder.SelectStatement#partition(Iterable)}.
 */
@ParametersAreNonnullByDefault
public class IbatisPartitionResultBuilder {

    private final SqlMapClient _client;

    private final String _id;

    private final ImmutableSet<Object> _ids;

    private final Function<Iterable<? extends Object>, ?> _parameterFunction;

    /**
     * Package-private; instances come from the partition methods of the statement builder.
     */
    @SuppressWarnings("unchecked")
    <I> IbatisPartitionResultBuilder(final SqlMapClient client, final String id, final Iterable<? extends I> ids,
            final Function<Iterable<? extends I>, ?> parameterFunction) {
        _client = client;
        _id = id;
        // Copied into a set: duplicate ids are queried once, and later changes to the given
        // iterable have no effect.
        _ids = ImmutableSet.copyOf(ids);
        // The cast through Function<?, ?> drops I; it holds because _ids contains only the
        // elements of ids.
        _parameterFunction = (Function<Iterable<? extends Object>, ?>) (Function<?, ?>) parameterFunction;
    }

    private <H extends RowHandler> H run(final H rowHandler) {
        // All as... methods except asCount and asTable run here; the filled handler is returned
        // for building the result.
        return IbatisDAOUtil.wrappedPartitionQuery(_client, _id, _ids, rowHandler, _parameterFunction);
    }

    /**
     * @return the rows of all partitions (null rows left out)
     */
    @Nonnull
    public <T> ImmutableList<T> asList() {
        return run(ImmutableListBuilderRowHandler.<T>identity()).build();
    }

    /**
     * @return the rows of all partitions mapped by the function (null results left out)
     */
    @Nonnull
    public <D, T> ImmutableList<T> asList(final Function<D, T> function) {
        return run(ImmutableListBuilderRowHandler.forFunction(function)).build();
    }

    /**
     * @return the distinct rows of all partitions (null rows left out)
     */
    @Nonnull
    public <T> ImmutableSet<T> asSet() {
        // Duplicates across partitions are dropped after all partitions have run; the first
        // occurrence keeps its position.
        return ImmutableSet.copyOf(this.<T>asList());
    }

    /**
     * @return the sum of the counts the statement (resultClass int) returns for the partitions
     */
    public int asCount() {
        // The counts of the partitions are added up.
        return IbatisDAOUtil.wrappedPartitionQueryForCount(_client, _id, _ids, _parameterFunction);
    }

    /**
     * @return the values of the value property by the key property of the rows
     */
    @Nonnull
    public <K, V> ImmutableMap<K, V> asMap(final String keyProperty, @Nullable final String valueProperty) {
        return run(ImmutableMapBuilderRowHandler.<K, V>forProperties(keyProperty, valueProperty)).build();
    }

    /**
     * @return the rows by the key the function computes of them
     */
    @Nonnull
    public <K, V> ImmutableMap<K, V> asMap(final Function<? super V, ? extends K> keyFunction) {
        return run(ImmutableMapBuilderRowHandler.forFunctions(IbatisStatementBuilder.<V, K>narrow(keyFunction),
            Functions.<V>identity())).build();
    }

    /**
     * @return the values the value function computes of the rows, by the key the key function computes of them
     */
    @Nonnull
    public <D, K, V> ImmutableMap<K, V> asMap(final Function<? super D, ? extends K> keyFunction,
            final Function<? super D, ? extends V> valueFunction) {
        return run(ImmutableMapBuilderRowHandler.forFunctions(IbatisStatementBuilder.<D, K>narrow(keyFunction),
            IbatisStatementBuilder.<D, V>narrow(valueFunction))).build();
    }

    /**
     * @param valueProperty the property of the value, null for the row itself
     */
    @Nonnull
    public <K, V> ImmutableSetMultimap<K, V> asSetMultimap(final String keyProperty, @Nullable final String valueProperty) {
        final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
        // Rows with a null key or value are skipped; a pair returned by several partitions is kept
        // once.
        run(new IbatisStatementBuilder.MultimapRowHandler<K, V>(builder, keyProperty, valueProperty));
        return builder.build();
    }

    /**
     * @param valueProperty the property of the value, null for the row itself
     */
    @Nonnull
    public <K, V> ImmutableListMultimap<K, V> asListMultimap(final String keyProperty, @Nullable final String valueProperty) {
        final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        // Duplicate pairs are kept, in the order the rows arrive.
        run(new IbatisStatementBuilder.MultimapRowHandler<K, V>(builder, keyProperty, valueProperty));
        return builder.build();
    }

    /**
     * @return the value property by row and column property of the rows
     */
    @Nonnull
    public <R, C, V> ImmutableTable<R, C, V> asTable(final String rowProperty, final String columnProperty, final String valueProperty) {
        // Row, column and value are read by property name from each row.
        return IbatisDAOUtil.wrappedPartitionQueryForTable(_client, _id, rowProperty, columnProperty, valueProperty, _ids,
            _parameterFunction);
    }

    /**
     * @return the values the functions compute of the rows, by row and column the functions compute
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <D, R, C, V> ImmutableTable<R, C, V> asTable(final Function<? super D, ? extends R> rowFunction,
            final Function<? super D, ? extends C> columnFunction, final Function<? super D, ? extends V> valueFunction) {
        // The casts only drop the wildcards; the rows must be of type D for the functions to
        // accept them.
        return IbatisDAOUtil.wrappedPartitionQueryForTable(_client, _id, (Function<Object, R>) (Function<?, ?>) rowFunction,
            (Function<Object, C>) (Function<?, ?>) columnFunction, (Function<Object, V>) (Function<?, ?>) valueFunction, _ids,
            _parameterFunction);
    }

    /**
     * Hands every row of all partitions to the consumer.
     *
     * @return the number of rows
     */
    public <T> int executeWithConsumer(final Consumer<T> consumer) {
        // A one-element array, because the anonymous handler cannot assign a local variable of the
        // method.
        final int[] count = { 0 };
        run(new IbatisDAOUtil.TypedRowHandler<T>() {
            @Override
            public void handleTypedRow(final T value) {
                count[0]++;
                consumer.accept(value);
            }
        });
        // Counts only the rows the handler passed to handleTypedRow.
        return count[0];
    }
}
