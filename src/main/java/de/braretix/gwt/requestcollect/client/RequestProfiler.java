/*
 * Builds a tree of RPC calls from callbacks: a call created while another call's callback runs
 * becomes that callback's child node. RequestProfilerAsyncCallback reports return and finish, and
 * _currentNode marks the node whose callback is running. When a callback finishes without creating
 * children and its chain from the root has more than one node, the chain is logged as a warning,
 * and the whole tree too once every node in it has finished.
 */
package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class RequestProfiler {

    static final RequestProfiler INSTANCE = new RequestProfiler();

    private RequestProfiler() {
        // singleton
    }

    /**
     * Turned on by setting the "requestprofiler" item in localStorage.
     */
    static native boolean isEnabled() /*-{
        return $wnd.localStorage && $wnd.localStorage.getItem("requestprofiler");
    }-*/;

    @Nullable
    private RequestProfilerNode _currentNode = null;

    void requestReturned(@Nonnull final RequestProfilerAsyncCallback<?> callback, final boolean failure) {
        if (this._currentNode != null) {
            // Two callbacks overlapping breaks the parent tracking, so this fails hard instead of
            // attaching children to the wrong node.
            throw new IllegalStateException("request (" + callback._node._methodName
                    + ") returned, but there is already a current node (" + this._currentNode._methodName + ")");
        }
        this._currentNode = callback._node;
        this._currentNode.requestReturned(failure);
    }

    void callbackFinished(@Nonnull final RequestProfilerAsyncCallback<?> callback) {
        // The finishing callback must be the one that returned last, otherwise the tree would be
        // wrong.
        if (!callback._node.equals(this._currentNode)) {
            final String currentNodeName = this._currentNode != null ? this._currentNode._methodName : "null";
            throw new IllegalStateException("callbacknode (" + callback._node._methodName + ") and currentnode (" + currentNodeName + ") are not equal");
        }
        this._currentNode.callbackFinished();
        // if no childs where created then let's check the length of the path and the length of the tree.
        if (this._currentNode.getChildren().isEmpty()) {
            final LinkedList<RequestProfilerNode> path = this._currentNode.getPath();
            if (path.size() > 1) {
                LoggingUtil.warn(this, pathToString(path));
                final RequestProfilerNode root = path.getFirst();
                // The tree is printed only when the root and all its descendants have finished, so
                // unfinished durations never appear.
                if (root.isFinished()) {
                    LoggingUtil.warn(this, treeToString(root));
                }
            }
        }
        this._currentNode = null;
    }

    @Nonnull
    RequestProfilerNode callbackCreated(@Nonnull final String methodName) {
        // The node is attached as a child of the callback running now, or becomes a root when none
        // runs.
        return new RequestProfilerNode(methodName, this._currentNode);
    }

    @Nonnull
    private static String treeToString(@Nonnull final RequestProfilerNode root) {
        final StringBuilder sb = new StringBuilder("found long request tree:\n");
        sb.append(" request callback methodname\n");
        createTreeLine(sb, root, "");
        // Root has no prefix and its children start at "+- "; each deeper level prepends "| ",
        // giving "| +- " and then "| | +- ".
        treeToString(root.getChildren(), sb, "+- ");
        return sb.toString();
    }

    private static void treeToString(@Nonnull final List<RequestProfilerNode> childs,
            @Nonnull final StringBuilder sb,
            @Nonnull final String depthString) {
        if (childs.isEmpty())
            return;
        final String deeperString = "| " + depthString;
        for (RequestProfilerNode child : childs) {
            createTreeLine(sb, child, depthString);
            treeToString(child.getChildren(), sb, deeperString);
        }
    }

    private static void createTreeLine(@Nonnull final StringBuilder sb,
            @Nonnull final RequestProfilerNode node,
            @Nonnull final String depthString) {
        final String request = durationToString(node.getRequestDuration());
        final String callback = durationToString(node.getCallbackDuration());
        // Each line holds request time, callback time, the indent, and the name, marked
        // "(onFailure)" if it failed.
        sb.append(request).append(callback).append(depthString).append(node.buildMethodName()).append('\n');
    }

    @Nonnull
    private static String durationToString(final long duration) {
        // Pads to six characters, for example 42 becomes "    42ms ".
        return Strings.padStart(String.valueOf(duration), 6, ' ') + "ms ";
    }

    @Nonnull
    private static String pathToString(@Nonnull final List<RequestProfilerNode> path) {
        final StringBuilder sb = new StringBuilder("found long request path:\n");
        String arrow = "";
        for (RequestProfilerNode node : path) {
            sb.append(arrow).append(node.buildMethodName());
            arrow = " > ";
        }
        sb.append('\n');
        return sb.toString();
    }
}
