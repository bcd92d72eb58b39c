/*
 * GWT-RPC proxy base that sends each call through RequestCollector instead of on its own when
 * collecting is enabled. When profiling is enabled the callback is wrapped for RequestProfiler,
 * and every call gets a request builder that adds the "just-token" header from localStorage.
 * Method names in _notCollectedMethods skip both collecting and profiling and are always sent
 * directly.
 */
package de.braretix.gwt.requestcollect.client;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RpcRequestBuilder;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;
import com.google.gwt.user.client.rpc.impl.RpcStatsContext;
import com.google.gwt.user.client.rpc.impl.Serializer;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RequestCollectorRemoteServiceProxy extends RemoteServiceProxy {

    /**
     * Filled by subclasses; names here are compared with the methodName given to doInvoke.
     */
    protected final Set<String> _notCollectedMethods = Sets.newHashSet();

    protected RequestCollectorRemoteServiceProxy(
            @Nonnull final String moduleBaseURL, @Nullable final String remoteServiceRelativePath,
            @Nonnull final String serializationPolicyName, @Nonnull final Serializer serializer) {
        super(moduleBaseURL, remoteServiceRelativePath, serializationPolicyName, serializer);
    }

    @Override
    protected <T> Request doInvoke(@Nonnull final RequestCallbackAdapter.ResponseReader responseReader,
            @Nonnull final String methodName,
            final RpcStatsContext statsContext, @Nonnull final String requestData, final AsyncCallback<T> callback) {
        final boolean canditateForNotCollectedMethod = _notCollectedMethods.contains(methodName);

        final AsyncCallback<T> profilerCallback;
        // The profiled name drops the first "_Proxy" from the method name, for example
        // "UserService_Proxy.load" becomes "UserService.load".
        if (RequestProfiler.isEnabled() && !canditateForNotCollectedMethod) {
            profilerCallback = new RequestProfilerAsyncCallback<>(methodName.replaceFirst("_Proxy", ""), callback);
        } else {
            profilerCallback = callback;
        }

        // Built for every call; the header is read at request creation, so a token stored in
        // localStorage later is picked up by later calls.
        final RpcRequestBuilder rb = new RpcRequestBuilder() {

            @Override
            protected RequestBuilder doCreate(final String serviceEntryPoint) {
                final RequestBuilder rb = super.doCreate(serviceEntryPoint);
                final String token = RequestCollectorRemoteServiceProxy.getJustToken();
                if (!Strings.isNullOrEmpty(token)) {
                    rb.setHeader("just-token", token);
                }
                return rb;
            }
        };
        // Installed before the branch, so the direct doInvoke call uses it.
        setRpcRequestBuilder(rb);
        if (RequestCollector.INSTANCE.isEnabled() && !canditateForNotCollectedMethod) {
            RequestCollector.INSTANCE.collectRequest(this, responseReader, requestData, profilerCallback);
            // The call only joins the queue here; no single HTTP request exists yet, so null is
            // returned as the Request handle.
            return null;
        } else {
            return super.doInvoke(responseReader, methodName, statsContext, requestData, profilerCallback);
        }
    }

    @CheckForNull
    public native static String getJustToken() /*-{
        var token = $wnd.localStorage && $wnd.localStorage.getItem("just-token");
        return token;
    }-*/;
}
