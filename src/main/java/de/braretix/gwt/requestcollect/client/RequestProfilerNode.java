/*
 * One profiled RPC call: start, return and finish times from System.currentTimeMillis, the failure
 * flag, the parent and the children. The constructor adds the node to its parent, and
 * requestReturned then callbackFinished must each run exactly once in that order.
 */
package de.braretix.gwt.requestcollect.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class RequestProfilerNode {
    final String _methodName;

    private boolean _failure = false;

    private boolean _reqestReturned = false;
    private final long _start;
    /**
     * Stays -1 until the request returns, and _finish likewise until the callback finishes, so
     * durations read earlier are meaningless.
     */
    private long _return = -1L;

    private boolean _callbackFinished = false;
    private long _finish = -1L;

    private final RequestProfilerNode _parentNode;

    private final List<RequestProfilerNode> _children = Lists.newLinkedList();

    RequestProfilerNode(@Nonnull final String methodName, @Nullable final RequestProfilerNode parentNode) {
        this._parentNode = parentNode;
        this._start = now();
        this._methodName = methodName;
        if (this._parentNode != null) {
            // Linking happens in the constructor, so every node is in its parent's children from
            // its creation.
            this._parentNode.addChild(this);
        }
    }

    private void addChild(@Nonnull final RequestProfilerNode requestProfilerNode) {
        this._children.add(requestProfilerNode);
    }

    void requestReturned(final boolean failure) {
        // A second return for the same node means one callback was invoked twice; this fails
        // instead of overwriting times.
        if (this._reqestReturned)
            throw new IllegalStateException("request (" + this._methodName + ") allready returned");
        this._return = now();
        this._failure = failure;
        this._reqestReturned = true;
    }

    void callbackFinished() {
        if (this._callbackFinished)
            throw new IllegalStateException("callback (" + this._methodName + ") already finished");
        this._finish = now();
        this._callbackFinished = true;
    }

    /**
     * Recursive: true only when this callback and all descendants have finished; a child still
     * waiting for its response keeps the whole tree unfinished.
     */
    boolean isFinished() {
        if (!this._callbackFinished)
            return false;
        for (final RequestProfilerNode child : this._children) {
            if (!child.isFinished()) {
                return false;
            }
        }
        return true;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    @Nonnull
    public String buildMethodName() {
        return this._failure ? this._methodName + "(onFailure)" : this._methodName;
    }

    @Nonnull
    LinkedList<RequestProfilerNode> getPath() {
        RequestProfilerNode currentNode = this;
        final LinkedList<RequestProfilerNode> path = Lists.newLinkedList();
        path.addFirst(currentNode);
        while (currentNode._parentNode != null) {
            currentNode = currentNode._parentNode;
            path.addFirst(currentNode);
        }
        return path;
    }

    /**
     * Time spent in the callback itself; for example return at 1000 and finish at 1030 gives 30.
     */
    long getCallbackDuration() {
        return this._finish - this._return;
    }

    long getRequestDuration() {
        return this._return - this._start;
    }

    @Nonnull
    List<RequestProfilerNode> getChildren() {
        // A copy, so callers cannot change the tree and can iterate while new children are added.
        return ImmutableList.copyOf(this._children);
    }

}
