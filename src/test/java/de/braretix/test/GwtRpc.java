package de.braretix.test;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * Calls a GWT-RPC service of the started program as the GWT client does: it posts the request in the RPC wire
 * format to /toro/rpc/&lt;the service's relative path&gt; with the headers of the client and the cookies of its
 * {@link TestBrowser} (so the call runs as the logged-in person), and decodes the answer; a "//EX" answer is
 * thrown as the exception the service threw.
 * <p>
 * The stream is written and read with GWT's own server-side serializers. The client's serialization policy (the
 * &lt;strong name&gt;.gwt.rpc file of the GWT compile) is not made by the Maven build before the tests, so this
 * class writes a policy of its own into the test classpath (static/toro/{@value #POLICY_NAME}.gwt.rpc, where the
 * program's policy provider looks for it): every serializable class of the program and of the GWT libraries and
 * every type with a custom field serializer.
 * <pre>
 *   TestBrowser browser = new TestBrowser(_port).loginAs(person);
 *   String result = new GwtRpc(browser).call(PersonController.class, "getAccountSettings", ...);
 * </pre>
 */
public final class GwtRpc {

    /** The strong name of the serialization policy written for the tests. */
    public static final String POLICY_NAME = "TestSerializationPolicy";

    /** The module base of the GWT client (its files are under the context path, in toro/). */
    private static final String MODULE_PATH = TestBrowser.CONTEXT_PATH + "/toro/";
    /** The packages of the program and of the GWT libraries whose serializable types the client sends and gets. */
    private static final List<String> RPC_PACKAGES = List.of("de.braretix", "com.ellebex", "com.github.gwtbootstrap",
            "com.allen_sauer.gwt.dnd");
    private static final String GWT_CORE_SERIALIZERS = "com.google.gwt.user.client.rpc.core.";
    private static final String CUSTOM_SERIALIZER = "_CustomFieldSerializer";
    private static final Map<Class<?>, String> PRIMITIVE_NAMES = Map.of(boolean.class, "Z", byte.class, "B",
            char.class, "C", double.class, "D", float.class, "F", int.class, "I", long.class, "J", short.class, "S");

    private static SerializationPolicy _policy;

    private final TestBrowser _browser;
    private final String _policyName;

    public GwtRpc(final TestBrowser browser) {
        this(browser, POLICY_NAME);
    }

    /**
     * Calls in the serialization policy of the strong name that the program holds, e.g. one of the compiled client
     * (the request is still written with the policy of the tests).
     */
    public GwtRpc(final TestBrowser browser, final String policyName) {
        _browser = browser;
        _policyName = policyName;
    }

    /**
     * Calls the method of the service interface with the arguments (the method is found by its name and number of
     * parameters) and returns its result.
     *
     * @throws Exception the exception the service answered with
     */
    @SuppressWarnings("unchecked")
    public <T> T call(final Class<? extends RemoteService> service, final String methodName, final Object... args)
            throws Exception {
        final Method method = Arrays.stream(service.getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(service.getName() + " has no method " + methodName
                        + " with " + args.length + " parameters"));
        final SerializationPolicy policy = policy();
        final String moduleBase = _browser.url(MODULE_PATH.substring(TestBrowser.CONTEXT_PATH.length()));

        final HttpResponse<String> response = _browser.send("POST", "/rpc" + servicePath(service),
                "text/x-gwt-rpc; charset=utf-8", encodeRequest(policy, moduleBase, _policyName, service, method, args),
                Map.of("X-GWT-Permutation", _policyName, "X-GWT-Module-Base", moduleBase));
        final String body = response.body();
        if (response.statusCode() != 200 || body.length() < 4) {
            throw new IllegalStateException("GWT-RPC " + service.getSimpleName() + "." + methodName + ": HTTP "
                    + response.statusCode() + " " + body);
        }
        if (body.startsWith("//OK")) {
            return method.getReturnType() == void.class ? null
                    : (T) decodeResponse(policy, body.substring(4), method.getReturnType());
        }
        final Object thrown = decodeResponse(policy, body.substring(4), Object.class);
        if (thrown instanceof Exception) {
            throw (Exception) thrown;
        }
        throw new IllegalStateException("GWT-RPC " + service.getSimpleName() + "." + methodName + " failed",
                (Throwable) thrown);
    }

    private static String servicePath(final Class<?> service) {
        final String path = service.getAnnotation(RemoteServiceRelativePath.class).value();
        return path.startsWith("/") ? path : "/" + path;
    }

    // ----- the request: written by GWT's server writer, turned into the client's format

    private static String encodeRequest(final SerializationPolicy policy, final String moduleBase,
            final String policyName, final Class<?> service, final Method method, final Object[] args)
            throws SerializationException {
        final ServerSerializationStreamWriter writer = new ServerSerializationStreamWriter(policy);
        writer.prepareToWrite();
        writer.writeString(moduleBase);
        writer.writeString(policyName);
        writer.writeString(service.getName());
        writer.writeString(method.getName());
        final Class<?>[] types = method.getParameterTypes();
        writer.writeInt(types.length);
        for (final Class<?> type : types) {
            writer.writeString(PRIMITIVE_NAMES.containsKey(type) ? PRIMITIVE_NAMES.get(type)
                    : SerializabilityUtil.encodeSerializedInstanceReference(type, policy));
        }
        for (int i = 0; i < types.length; i++) {
            writer.serializeValue(args[i], types[i]);
        }
        return clientStream(writer.toString(), false);
    }

    // ----- the answer: read by GWT's server reader after turning it into the client's format

    private static Object decodeResponse(final SerializationPolicy policy, final String array, final Class<?> type)
            throws SerializationException {
        final ServerSerializationStreamReader reader = new ServerSerializationStreamReader(
                Thread.currentThread().getContextClassLoader(), (moduleBaseURL, strongName) -> policy);
        reader.prepareToRead(clientStream(array, true));
        return reader.deserializeValue(type);
    }

    /**
     * The server writes a JavaScript array [tokens reversed..., [strings], flags, version]; the client writes
     * version|flags|number of strings|strings...|tokens...| (strings escaped). The reader begins with the module base
     * and the policy's strong name, which an answer does not carry: they are added with {@code withPolicy}.
     */
    private static String clientStream(final String jsArray, final boolean withPolicy) {
        final List<Object> tokens = new JsArrayParser(jsArray).parse();
        final int n = tokens.size();
        @SuppressWarnings("unchecked")
        final List<Object> strings = new ArrayList<>((List<Object>) tokens.get(n - 3));
        final StringBuilder out = new StringBuilder();
        out.append(tokens.get(n - 1)).append('|').append(tokens.get(n - 2)).append('|');
        out.append(strings.size() + (withPolicy ? 2 : 0)).append('|');
        for (final Object s : strings) {
            out.append(escape((String) s)).append('|');
        }
        if (withPolicy) {
            out.append("x|").append(POLICY_NAME).append('|').append(strings.size() + 1).append('|')
                    .append(strings.size() + 2).append('|');
        }
        for (int i = n - 4; i >= 0; i--) {
            out.append(tokens.get(i)).append('|');
        }
        return out.toString();
    }

    private static String escape(final String s) {
        final StringBuilder out = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '|': out.append("\\!"); break;
                case '\u0000': out.append("\\0"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Reads the array literal of an RPC answer: numbers, strings ("a" + "b" joined) and nested arrays. */
    private static final class JsArrayParser {
        private final String _s;
        private int _i;

        JsArrayParser(final String s) {
            _s = s.trim();
        }

        List<Object> parse() {
            if (_s.contains("].concat([")) {
                throw new IllegalStateException("Answers of more than 32768 tokens are not read here");
            }
            return readArray();
        }

        private List<Object> readArray() {
            expect('[');
            final List<Object> result = new ArrayList<>();
            skipBlanks();
            if (peek() == ']') {
                _i++;
                return result;
            }
            while (true) {
                result.add(readValue());
                skipBlanks();
                final char c = _s.charAt(_i++);
                if (c == ']') {
                    return result;
                }
                if (c != ',') {
                    throw new IllegalStateException("Unexpected '" + c + "' at " + (_i - 1) + " in " + _s);
                }
            }
        }

        private Object readValue() {
            skipBlanks();
            final char c = peek();
            if (c == '[') {
                return readArray();
            }
            if (c == '"' || c == '\'') {
                final StringBuilder joined = new StringBuilder(readString());
                skipBlanks();
                while (peek() == '+') {
                    _i++;
                    skipBlanks();
                    joined.append(readString());
                    skipBlanks();
                }
                return joined.toString();
            }
            final int start = _i;
            while (_i < _s.length() && ",]".indexOf(_s.charAt(_i)) < 0) {
                _i++;
            }
            return _s.substring(start, _i).trim();
        }

        private String readString() {
            final char quote = _s.charAt(_i++);
            final StringBuilder out = new StringBuilder();
            while (true) {
                char c = _s.charAt(_i++);
                if (c == quote) {
                    return out.toString();
                }
                if (c == '\\') {
                    c = _s.charAt(_i++);
                    switch (c) {
                        case 'u': out.append((char) Integer.parseInt(_s.substring(_i, _i + 4), 16)); _i += 4; break;
                        case 'x': out.append((char) Integer.parseInt(_s.substring(_i, _i + 2), 16)); _i += 2; break;
                        case 'n': out.append('\n'); break;
                        case 'r': out.append('\r'); break;
                        case 't': out.append('\t'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case '0': out.append('\u0000'); break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
        }

        private char peek() {
            return _s.charAt(_i);
        }

        private void skipBlanks() {
            while (_i < _s.length() && Character.isWhitespace(_s.charAt(_i))) {
                _i++;
            }
        }

        private void expect(final char c) {
            skipBlanks();
            if (_s.charAt(_i++) != c) {
                throw new IllegalStateException("Expected '" + c + "' at " + (_i - 1) + " in " + _s);
            }
        }
    }

    // ----- the serialization policy of the tests

    /**
     * The policy, written once into the test classpath: "class name, instantiable" for every serializable class of
     * {@link #RPC_PACKAGES}, every type with a custom field serializer (JRE, Guava, the program's own), the
     * exceptions of GWT-RPC and the arrays of all these.
     */
    private static synchronized SerializationPolicy policy() {
        if (_policy != null) {
            return _policy;
        }
        try {
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            final Map<String, Boolean> types = new TreeMap<>();
            for (final String name : List.of("java.lang.Throwable", "java.lang.Exception", "java.lang.RuntimeException",
                    "java.lang.IllegalArgumentException", "java.lang.IllegalStateException",
                    "java.lang.UnsupportedOperationException", "com.google.gwt.user.client.rpc.SerializationException",
                    "com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException",
                    "com.google.gwt.user.client.rpc.RpcTokenException",
                    "com.google.gwt.user.client.rpc.SerializableException")) {
                add(types, name, loader);
            }
            final MetadataReaderFactory metadata = new CachingMetadataReaderFactory(loader);
            final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(loader);
            final List<String> patterns = new ArrayList<>(List.of(
                    "classpath*:com/google/gwt/user/client/rpc/core/**/*" + CUSTOM_SERIALIZER + ".class",
                    "classpath*:com/google/common/**/*" + CUSTOM_SERIALIZER + ".class"));
            for (final String rpcPackage : RPC_PACKAGES) {
                patterns.add("classpath*:" + rpcPackage.replace('.', '/') + "/**/*.class");
            }
            for (final String pattern : patterns) {
                for (final Resource resource : resolver.getResources(pattern)) {
                    final String name = metadata.getMetadataReader(resource).getClassMetadata().getClassName();
                    if (name.endsWith(CUSTOM_SERIALIZER)) {
                        final String type = name.substring(0, name.length() - CUSTOM_SERIALIZER.length());
                        add(types, type.startsWith(GWT_CORE_SERIALIZERS)
                                ? type.substring(GWT_CORE_SERIALIZERS.length()) : type, loader);
                    } else {
                        final Class<?> c = load(name, loader);
                        if (c != null && (Serializable.class.isAssignableFrom(c) || IsSerializable.class.isAssignableFrom(c))) {
                            add(types, name, loader);
                        }
                    }
                }
            }
            for (final String name : new ArrayList<>(types.keySet())) {
                final Class<?> c = load(name, loader);
                if (c != null && !c.isArray()) {
                    types.put(Array.newInstance(c, 0).getClass().getName(), true);
                }
            }
            for (final String primitiveArray : List.of("[Z", "[B", "[C", "[D", "[F", "[I", "[J", "[S")) {
                types.put(primitiveArray, true);
            }

            final StringBuilder file = new StringBuilder();
            types.forEach((name, instantiable) -> file.append(name).append(", ").append(instantiable).append('\n'));
            final Path dir = Paths.get(loader.getResource("application-test.properties").toURI()).getParent()
                    .resolve("static" + MODULE_PATH.substring(TestBrowser.CONTEXT_PATH.length()));
            Files.createDirectories(dir);
            final byte[] bytes = file.toString().getBytes(StandardCharsets.UTF_8);
            Files.write(dir.resolve(SerializationPolicyLoader.getSerializationPolicyFileName(POLICY_NAME)), bytes);
            _policy = SerializationPolicyLoader.loadFromStream(new ByteArrayInputStream(bytes), null);
            return _policy;
        } catch (final IOException | java.text.ParseException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not write the GWT-RPC policy of the tests", e);
        }
    }

    private static void add(final Map<String, Boolean> types, final String name, final ClassLoader loader) {
        final Class<?> c = load(name, loader);
        if (c != null && !c.isInterface()) {
            types.put(name, !Modifier.isAbstract(c.getModifiers()) || c.isEnum());
        }
    }

    private static Class<?> load(final String name, final ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (final ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
