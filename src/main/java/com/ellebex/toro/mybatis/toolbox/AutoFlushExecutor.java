/*
 * Passes every Executor call straight to the wrapped executor and adds behaviour only to update,
 * flushStatements, commit and rollback. The field _pendingUpdates counts the updates since the
 * last flush, commit or rollback. When an update brings it to _batchSize, flushStatements runs,
 * which resets the count and flushes the delegate. Queries, cache calls, close and the rest
 * neither count nor flush.
 */
package com.ellebex.toro.mybatis.toolbox;

import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;

/**
 * Wraps a batch executor and flushes the collected statements after every {@code batchSize}
 * updates, so a batch never grows without bound.
 */
public class AutoFlushExecutor implements Executor {

    private final Executor _delegate;
    private final int _batchSize;
    private int _pendingUpdates = 0;

    public AutoFlushExecutor(final Executor delegate, final int batchSize) {
        _delegate = delegate;
        // A batch size of zero or less becomes 1, so that each update flushes at once; for
        // example, batchSize 0 gives 1.
        _batchSize = Math.max(1, batchSize);
    }

    @Override
    public int update(final MappedStatement ms, final Object parameter) throws SQLException {
        final int result = _delegate.update(ms, parameter);
        // The count is raised before the comparison. With _batchSize 3, the third update makes the
        // count 3 and triggers the flush, which sets it back to 0. The BatchResult list of this
        // automatic flush is not passed to the caller; update still returns the delegate's own
        // result.
        if (++_pendingUpdates >= _batchSize) {
            flushStatements();
        }
        return result;
    }

    @Override
    public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds,
            final ResultHandler resultHandler, final CacheKey cacheKey, final BoundSql boundSql) throws SQLException {
        // Queries go to the delegate unchanged and leave the pending count as it is.
        return _delegate.query(ms, parameter, rowBounds, resultHandler, cacheKey, boundSql);
    }

    @Override
    public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds,
            final ResultHandler resultHandler) throws SQLException {
        return _delegate.query(ms, parameter, rowBounds, resultHandler);
    }

    @Override
    public <E> Cursor<E> queryCursor(final MappedStatement ms, final Object parameter, final RowBounds rowBounds)
            throws SQLException {
        return _delegate.queryCursor(ms, parameter, rowBounds);
    }

    @Override
    public List<BatchResult> flushStatements() throws SQLException {
        // The count is reset before the delegate is called, so it is already zero even if the
        // delegate's flush throws.
        _pendingUpdates = 0;
        return _delegate.flushStatements();
    }

    @Override
    public void commit(final boolean required) throws SQLException {
        // A commit ends the current batch, so counting starts again from zero.
        _pendingUpdates = 0;
        _delegate.commit(required);
    }

    @Override
    public void rollback(final boolean required) throws SQLException {
        // A rollback drops the current batch, so the count is cleared to match.
        _pendingUpdates = 0;
        _delegate.rollback(required);
    }

    @Override
    public CacheKey createCacheKey(final MappedStatement ms, final Object parameterObject, final RowBounds rowBounds,
            final BoundSql boundSql) {
        return _delegate.createCacheKey(ms, parameterObject, rowBounds, boundSql);
    }

    @Override
    public boolean isCached(final MappedStatement ms, final CacheKey key) {
        return _delegate.isCached(ms, key);
    }

    @Override
    public void clearLocalCache() {
        _delegate.clearLocalCache();
    }

    @Override
    public void deferLoad(final MappedStatement ms, final MetaObject resultObject, final String property,
            final CacheKey key, final Class<?> targetType) {
        _delegate.deferLoad(ms, resultObject, property, key, targetType);
    }

    @Override
    public Transaction getTransaction() {
        return _delegate.getTransaction();
    }

    @Override
    public void close(final boolean forceRollback) {
        _delegate.close(forceRollback);
    }

    @Override
    public boolean isClosed() {
        return _delegate.isClosed();
    }

    @Override
    public void setExecutorWrapper(final Executor executor) {
        // The wrapper reference is forwarded, so the delegate sees the executor given here, not
        // this object, unless that is the one passed.
        _delegate.setExecutorWrapper(executor);
    }
}
