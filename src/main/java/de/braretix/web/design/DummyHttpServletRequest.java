/*
 * Answers every query about a request with fixed values, namely no headers, cookies, parameters,
 * body, user or session. The only state it holds is the attribute map and the character encoding.
 * Operations that would need asynchronous processing, a session, a login or a protocol upgrade
 * throw IllegalStateException, so a caller that tries them fails at once and does not continue
 * with made-up data.
 */
package de.braretix.web.design;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A request that no client sent: an anonymous GET of "/" on localhost without headers, parameters,
 * body or session. Used to build the web resources at start-up, when no real request exists; only
 * its attributes and character encoding can be set.
 */
public class DummyHttpServletRequest implements HttpServletRequest {

    /**
     * One name stands for the server, local and remote host alike.
     */
    private static final String HOST = "localhost";
    /**
     * Port 80 is the default port of http, which is why getRequestURL can leave it out.
     */
    private static final int PORT = 80;

    /**
     * A ConcurrentHashMap cannot hold null values, which is why setAttribute turns a null into a
     * removal; it can be read and written from several threads without outside locking.
     */
    private final Map<String, Object> _attributes = new ConcurrentHashMap<>();

    private String _characterEncoding = StandardCharsets.UTF_8.name();

    @Override
    public Object getAttribute(final String name) {
        return _attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // This enumerates a live, weakly consistent key view, so attributes changed during the
        // iteration do not throw ConcurrentModificationException.
        return Collections.enumeration(_attributes.keySet());
    }

    @Override
    public void setAttribute(final String name, @Nullable final Object value) {
        // Setting null means removal, as the servlet API specifies; passing null to put would
        // throw NullPointerException.
        if (value == null) {
            _attributes.remove(name);
        } else {
            _attributes.put(name, value);
        }
    }

    @Override
    public void removeAttribute(final String name) {
        _attributes.remove(name);
    }

    @Override
    public String getCharacterEncoding() {
        return _characterEncoding;
    }

    @Override
    public void setCharacterEncoding(final String env) {
        _characterEncoding = env;
    }

    @Override
    public int getContentLength() {
        // -1 is the servlet API's value for an unknown length.
        return -1;
    }

    @Override
    public long getContentLengthLong() {
        return -1L;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call builds a new, empty stream, so read() returns -1 at once.
        final ByteArrayInputStream empty = new ByteArrayInputStream(new byte[0]);
        return new ServletInputStream() {
            @Override
            public int read() {
                return empty.read();
            }

            @Override
            public boolean isFinished() {
                return true;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(final ReadListener readListener) {
                throw new IllegalStateException("no asynchronous reading of a dummy request");
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // A new reader over the empty string is made on each call, and its first read reports end
        // of input.
        return new BufferedReader(new StringReader(""));
    }

    @Override
    public String getParameter(final String name) {
        return null;
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.emptyEnumeration();
    }

    @Override
    public String[] getParameterValues(final String name) {
        // A null here and an empty parameter map below agree that no parameter exists; the map is
        // a new mutable HashMap on every call.
        return null;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return new HashMap<>();
    }

    @Override
    public String getProtocol() {
        return "HTTP/1.1";
    }

    @Override
    public String getScheme() {
        return "http";
    }

    @Override
    public String getServerName() {
        return HOST;
    }

    @Override
    public int getServerPort() {
        return PORT;
    }

    @Override
    public String getRemoteAddr() {
        // The loopback address stands for the local and the remote side alike.
        return "127.0.0.1";
    }

    @Override
    public String getRemoteHost() {
        return HOST;
    }

    @Override
    public int getRemotePort() {
        // There is no client socket, so the remote port is 0.
        return 0;
    }

    @Override
    public String getLocalName() {
        return HOST;
    }

    @Override
    public String getLocalAddr() {
        return "127.0.0.1";
    }

    @Override
    public int getLocalPort() {
        return PORT;
    }

    @Override
    public Locale getLocale() {
        // The JVM default locale is read on each call, so a change to the default is seen later.
        return Locale.getDefault();
    }

    @Override
    public Enumeration<Locale> getLocales() {
        return Collections.enumeration(Collections.singleton(Locale.getDefault()));
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(final String path) {
        // Callers get no dispatcher, so they cannot forward or include.
        return null;
    }

    @Override
    @Deprecated
    public String getRealPath(final String path) {
        return null;
    }

    /**
     * The servlet context is handed to wro4j separately.
     */
    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public AsyncContext startAsync() {
        throw new IllegalStateException("a dummy request cannot be processed asynchronously");
    }

    @Override
    public AsyncContext startAsync(final ServletRequest servletRequest, final ServletResponse servletResponse) {
        throw new IllegalStateException("a dummy request cannot be processed asynchronously");
    }

    @Override
    public boolean isAsyncStarted() {
        return false;
    }

    @Override
    public boolean isAsyncSupported() {
        return false;
    }

    @Override
    public AsyncContext getAsyncContext() {
        throw new IllegalStateException("a dummy request cannot be processed asynchronously");
    }

    @Override
    public DispatcherType getDispatcherType() {
        // Reported as a plain REQUEST dispatch, never as FORWARD, INCLUDE, ASYNC or ERROR.
        return DispatcherType.REQUEST;
    }

    @Override
    public String getAuthType() {
        return null;
    }

    @Override
    public Cookie[] getCookies() {
        // null, not an empty array, is how the servlet API says that no cookies came with the
        // request.
        return null;
    }

    @Override
    public long getDateHeader(final String name) {
        // -1 is the servlet API's value for an absent date header; getIntHeader below uses it the
        // same way.
        return -1L;
    }

    @Override
    public String getHeader(final String name) {
        return null;
    }

    @Override
    public Enumeration<String> getHeaders(final String name) {
        return Collections.emptyEnumeration();
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.emptyEnumeration();
    }

    @Override
    public int getIntHeader(final String name) {
        return -1;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPathInfo() {
        return null;
    }

    @Override
    public String getPathTranslated() {
        return null;
    }

    /**
     * An empty context path and servlet path together with the URI "/" describe the root of the
     * root context.
     */
    @Override
    public String getContextPath() {
        return "";
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getRemoteUser() {
        return null;
    }

    @Override
    public boolean isUserInRole(final String role) {
        return false;
    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public String getRequestedSessionId() {
        return null;
    }

    @Override
    public String getRequestURI() {
        return "/";
    }

    @Override
    public StringBuffer getRequestURL() {
        return new StringBuffer("http://" + HOST + "/");
    }

    @Override
    public String getServletPath() {
        return "";
    }

    /**
     * A dummy request has no session and makes none.
     */
    @Override
    public HttpSession getSession(final boolean create) {
        // getSession(false) returns null, as it would for a request without a session; asking to
        // create one throws.
        if (create) {
            throw new IllegalStateException("a dummy request has no session");
        }
        return null;
    }

    @Override
    public HttpSession getSession() {
        // This is the same as getSession(true), so it always throws.
        return getSession(true);
    }

    @Override
    public String changeSessionId() {
        throw new IllegalStateException("a dummy request has no session");
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        return false;
    }

    @Override
    public boolean authenticate(final HttpServletResponse response) {
        // Reports that authentication did not succeed and leaves the response as it is.
        return false;
    }

    @Override
    public void login(final String username, final String password) {
        throw new IllegalStateException("nobody can log in with a dummy request");
    }

    @Override
    public void logout() {
        // nobody is logged in
    }

    @Override
    public Collection<Part> getParts() {
        // Returns an immutable empty list, because there is no multipart body.
        return Collections.emptyList();
    }

    @Override
    public Part getPart(final String name) {
        return null;
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(final Class<T> handlerClass) {
        throw new IllegalStateException("a dummy request cannot be upgraded");
    }
}
