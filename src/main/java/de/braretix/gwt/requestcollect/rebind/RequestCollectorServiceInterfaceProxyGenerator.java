/*
 * Builds GWT RPC client proxies whose generated classes extend RequestCollectorRemoteServiceProxy
 * instead of the standard proxy base class. For each service method, the proxy creator picks one
 * of three outputs. It writes the standard RPC body and registers the method as not collected,
 * writes the standard body alone, or writes a cached variant. The cached variant renames the real
 * RPC method to a name ending in "UnCached". It then declares a cache field registered with
 * RequestCollector.INSTANCE and writes a public method under the original name that goes through
 * that cache while the collector is enabled.
 */
package de.braretix.gwt.requestcollect.rebind;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.core.ext.typeinfo.JPrimitiveType;
import com.google.gwt.core.ext.typeinfo.JType;
import com.google.gwt.core.ext.typeinfo.TypeOracle;
import com.google.gwt.user.rebind.SourceWriter;
import com.google.gwt.user.rebind.rpc.ProxyCreator;
import com.google.gwt.user.rebind.rpc.SerializableTypeOracle;
import com.google.gwt.user.rebind.rpc.ServiceInterfaceProxyGenerator;

import de.braretix.gwt.requestcollect.client.RequestCollectorRemoteServiceProxy;
import de.braretix.gwt.requestcollect.shared.CacheRequestCollect;
import de.braretix.gwt.requestcollect.shared.DoNotRequestCollect;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class RequestCollectorServiceInterfaceProxyGenerator extends ServiceInterfaceProxyGenerator {

    /**
     * Proxy creator that changes the proxy supertype and decides, method by method, how each proxy
     * method is generated.
     */
    private static final class ProxyCreatorExtension extends ProxyCreator {

        private ProxyCreatorExtension(@Nonnull final JClassType serviceIntf) {
            super(serviceIntf);
        }

        /**
         * Each generated proxy class extends this type, so the members the generated code uses,
         * such as _notCollectedMethods, must be declared there.
         */
        @Override
        protected Class<? extends RequestCollectorRemoteServiceProxy> getProxySupertype() {
            return RequestCollectorRemoteServiceProxy.class;
        }

        @Override
        protected void generateProxyMethod(final SourceWriter w, final SerializableTypeOracle serializableTypeOracle,
                final TypeOracle typeOracle, final JMethod syncMethod, final JMethod asyncMethod) {
            // The return type is erased before the identity test against VOID, so only a plain
            // void async method can take the collected or cached paths.
            final JType asyncReturnType = asyncMethod.getReturnType().getErasedType();
            final CacheRequestCollect cacheAnnotation = asyncMethod.getAnnotation(CacheRequestCollect.class);
            // A DoNotRequestCollect mark on either the sync or the async method, or any non-void
            // async return type, excludes the method from collection; the cache annotation is then
            // ignored.
            if (asyncMethod.isAnnotationPresent(DoNotRequestCollect.class) || syncMethod.isAnnotationPresent(DoNotRequestCollect.class)
                    || asyncReturnType != JPrimitiveType.VOID) {
                // The printed text is an instance initializer block in the generated class, keyed
                // by proxy simple name plus sync method name, e.g. "MyService_Proxy.load", so
                // overloads of one name share one entry.
                super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod);
                // remember the method so that its calls bypass the collector
                w.print("{ _notCollectedMethods.add(\"%s\"); }", getProxySimpleName() + "." + syncMethod.getName());
            } else if (cacheAnnotation != null) {
                // The cached path is only reached for void async methods that are not excluded,
                // and only the async method's annotation counts.
                generateCachedMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod, cacheAnnotation);
            } else {
                // A collected but uncached method gets only the standard RPC body.
                super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod);
            }
        }

        /**
         * Returns Void so that each switch case can return the helper's null result directly.
         */
        private Void generateCachedMethod(@Nonnull final SourceWriter w, @Nonnull final SerializableTypeOracle serializableTypeOracle,
                @Nonnull final TypeOracle typeOracle, @Nonnull final JMethod syncMethod, @Nonnull final JMethod asyncMethod,
                @Nonnull final CacheRequestCollect cacheAnnotation) {
            // The wrapper renames the async method, e.g. "load" becomes "loadUnCached", so the
            // standard RPC body is generated under that name and the original name is left for the
            // cache-aware method.
            final DelegatingJMethod uncachedAsyncMethod = new DelegatingJMethod(asyncMethod) {

                @Override
                public String getName() {
                    return super.getName() + "UnCached";
                }
            };
            super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, uncachedAsyncMethod);
            final JParameter[] asyncParams = asyncMethod.getParameters();
            // The count includes the callback, so 1 means callback only and 2 means one input plus
            // callback; any other count stops generation with an exception.
            switch (asyncParams.length) {
            case 1:
                return generateCachedMethodSingle(w, typeOracle, asyncMethod, cacheAnnotation, uncachedAsyncMethod);
            case 2:
                return generateCachedMethodMulti(w, typeOracle, asyncMethod, syncMethod, cacheAnnotation, uncachedAsyncMethod);
            default:
                throw new IllegalStateException("cached method must have 0 or 1 parameter and 1 callback");
            }
        }

        private Void generateCachedMethodSingle(final SourceWriter w, final TypeOracle typeOracle, final JMethod asyncMethod,
                final CacheRequestCollect cacheAnnotation, final DelegatingJMethod uncachedAsyncMethod) {
            // The field name is derived from the annotation name, e.g. "users" becomes
            // "_usersCache", so a cache name can occur only once per generated proxy class.
            final String cacheVariable = "_" + cacheAnnotation.name() + "Cache";
            w.println(
                    "private final de.braretix.gwt.requestcollect.client.SingleValueRequestCollectorCache " + cacheVariable
                            + " = de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.registerCache( ");
            // The async interface is found by appending "Async" to the service interface's
            // qualified name, so it must exist under exactly that name.
            final JClassType serviceAsync = typeOracle.findType(serviceIntf.getQualifiedSourceName() + "Async");
            // The anonymous cache subclass gets the async interface's class literal, the cache
            // name and the time to live, and the field holds whatever registerCache returns.
            w.println(" new de.braretix.gwt.requestcollect.client.SingleValueRequestCollectorCache( "
                    + serviceAsync.getErasedType().getQualifiedSourceName() + ".class , \"" + cacheAnnotation.name() + "\", "
                    + cacheAnnotation.timeToLiveMillis() + ") {");
            // The cache's callback hook calls the renamed method, so the cache performs the real
            // RPC through it.
            w.println("protected void callback(final com.google.gwt.user.client.rpc.AsyncCallback callback) {");
            w.println(uncachedAsyncMethod.getName() + "( callback );");
            w.println("}");
            w.println("} );");
            w.println("public void " + asyncMethod.getName() + "( final com.google.gwt.user.client.rpc.AsyncCallback callback ) {");
            // While the collector is disabled, the call goes straight to the renamed RPC method
            // and bypasses the cache.
            w.println("if ( de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.isEnabled() ) {");
            w.println(cacheVariable + ".call( callback );");
            w.println("} else {");
            w.println(uncachedAsyncMethod.getName() + "( callback );");
            w.println("}");
            w.println("}");
            return null;
        }

        private Void generateCachedMethodMulti(final SourceWriter w, final TypeOracle typeOracle, final JMethod asyncMethod,
                final JMethod syncMethod, final CacheRequestCollect cacheAnnotation, final DelegatingJMethod uncachedAsyncMethod) {
            final String cacheVariable = "_" + cacheAnnotation.name() + "Cache";
            // The input type is erased, e.g. ImmutableSet<Long> becomes ImmutableSet, and this
            // erased type is also used in the generated method signature.
            final JType paramType = asyncMethod.getParameters()[0].getType().getErasedType();
            // True when the input type is ImmutableSet itself or one of its supertypes, such as
            // Set or Collection, because the flattened hierarchy includes the type itself.
            if (typeOracle.findType(ImmutableSet.class.getCanonicalName()).getErasedType().getFlattenedSupertypeHierarchy()
                    .contains(paramType)) {
                // The sync return type must be HashMap or a supertype of it, such as Map;
                // otherwise generation stops with an IllegalStateException.
                if (!typeOracle.findType(HashMap.class.getCanonicalName()).getErasedType().getFlattenedSupertypeHierarchy()
                        .contains(syncMethod.getReturnType().getErasedType())) {
                    throw new IllegalStateException("return type of " + syncMethod.getReadableDeclaration(false, false, false, false, false)
                            + " must be a HashMap or a supertype of it!");
                }
                w.println(
                        "private final de.braretix.gwt.requestcollect.client.MultiValueRequestCollectorCache " + cacheVariable
                                + " = de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.registerCache( ");
                final JClassType serviceAsync = typeOracle.findType(serviceIntf.getQualifiedSourceName() + "Async");
                w.println(" new de.braretix.gwt.requestcollect.client.MultiValueRequestCollectorCache( "
                        + serviceAsync.getErasedType().getQualifiedSourceName() + ".class , \"" + cacheAnnotation.name() + "\", "
                        + cacheAnnotation.timeToLiveMillis() + ") {");
                // The generated hook receives the input as an ImmutableSet and forwards it, with
                // the callback, to the renamed RPC method.
                w.println("protected void callback(final com.google.common.collect.ImmutableSet input,");
                w.println("final com.google.gwt.user.client.rpc.AsyncCallback callback) {");
                w.println(uncachedAsyncMethod.getName() + "( input, callback );");
                w.println("}");
                w.println("} );");
            }

            w.println("public void " + asyncMethod.getName() + "( final " + paramType.getQualifiedSourceName()
                    + " input, final com.google.gwt.user.client.rpc.AsyncCallback callback ) {");
            w.println("if ( de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.isEnabled() ) {");
            w.println(cacheVariable + ".call( input, callback );");
            w.println("} else {");
            w.println(uncachedAsyncMethod.getName() + "( input, callback );");
            w.println("}");
            w.println("}");
            return null;
        }
    }

    /**
     * GWT calls this once per remote service interface, and each call gets its own proxy creator
     * for that interface.
     */
    @Override
    protected ProxyCreator createProxyCreator(final JClassType remoteService) {
        return new ProxyCreatorExtension(remoteService);
    }

}
