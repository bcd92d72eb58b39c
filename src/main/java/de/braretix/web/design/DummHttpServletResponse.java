/*
 * Records what a caller does to a response, namely status, headers, content type, encoding, locale
 * and a committed flag, so these can be read back later; any body bytes are thrown away. Header
 * setters and the cookie, content-length and redirect methods all end in one ordered multimap, and
 * getHeader, getHeaders and getHeaderNames read from it. The committed flag is set by flushBuffer,
 * sendError and sendRedirect and is never cleared.
 */
package de.braretix.web.design;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response to a {@link DummyHttpServletRequest}: it keeps status, headers and content type, and
 * discards the body.
 */
public class DummHttpServletResponse implements HttpServletResponse {

    /**
     * A LinkedListMultimap keeps several values per name in insertion order; names are matched
     * exactly, so "Location" and "location" are separate entries.
     */
    private final ListMultimap<String, String> _headers = LinkedListMultimap.create();

    private int _status = SC_OK;

    private String _characterEncoding = StandardCharsets.UTF_8.name();

    private String _contentType;

    private Locale _locale = Locale.getDefault();

    private int _bufferSize = 8192;

    /**
     * Set only by flushBuffer, sendError and sendRedirect; reset() leaves it as it is.
     */
    private boolean _committed;

    /**
     * Every byte written through this stream, or through the writer built on it, is dropped.
     */
    private final ServletOutputStream _outputStream = new ServletOutputStream() {
        @Override
        public void write(final int b) {
            // the body is discarded
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(final WriteListener writeListener) {
            throw new IllegalStateException("no asynchronous writing of a dummy response");
        }
    };

    /**
     * Always encodes as UTF-8, whatever setCharacterEncoding was given, which makes no difference
     * because the bytes are discarded.
     */
    private final PrintWriter _writer = new PrintWriter(new OutputStreamWriter(_outputStream, StandardCharsets.UTF_8));

    @Override
    public String getCharacterEncoding() {
        return _characterEncoding;
    }

    @Override
    public void setCharacterEncoding(final String charset) {
        _characterEncoding = charset;
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    @Override
    public void setContentType(final String type) {
        _contentType = type;
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return _outputStream;
    }

    @Override
    public PrintWriter getWriter() {
        return _writer;
    }

    @Override
    public void setContentLength(final int len) {
        // The length is kept only as a decimal header string, replacing any earlier value.
        setIntHeader("Content-Length", len);
    }

    @Override
    public void setContentLengthLong(final long len) {
        setHeader("Content-Length", Long.toString(len));
    }

    @Override
    public void setBufferSize(final int size) {
        _bufferSize = size;
    }

    @Override
    public int getBufferSize() {
        return _bufferSize;
    }

    @Override
    public void flushBuffer() {
        // Flushing writes nothing; its only effect is that isCommitted() turns true.
        _committed = true;
    }

    @Override
    public void resetBuffer() {
        // nothing is buffered
    }

    @Override
    public boolean isCommitted() {
        return _committed;
    }

    /**
     * Clears headers, status and content type, but keeps encoding, locale, buffer size and the
     * committed flag.
     */
    @Override
    public void reset() {
        _headers.clear();
        _status = SC_OK;
        _contentType = null;
    }

    @Override
    public void setLocale(final Locale locale) {
        _locale = locale;
    }

    @Override
    public Locale getLocale() {
        return _locale;
    }

    @Override
    public void addCookie(final Cookie cookie) {
        // Only name=value is stored; path, domain, max-age and the other cookie attributes are not
        // recorded.
        addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue());
    }

    @Override
    public boolean containsHeader(final String name) {
        return _headers.containsKey(name);
    }

    @Override
    public String encodeURL(final String url) {
        return url;
    }

    @Override
    public String encodeRedirectURL(final String url) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeUrl(final String url) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeRedirectUrl(final String url) {
        return url;
    }

    @Override
    public void sendError(final int sc, final String msg) {
        // The message is not kept; only the status and the committed flag change.
        _status = sc;
        _committed = true;
    }

    @Override
    public void sendError(final int sc) {
        sendError(sc, null);
    }

    @Override
    public void sendRedirect(final String location) {
        // A redirect becomes status 302 with a single Location header, because setHeader replaces
        // any earlier one.
        _status = SC_FOUND;
        setHeader("Location", location);
        _committed = true;
    }

    @Override
    public void setDateHeader(final String name, final long date) {
        // The date goes in as raw epoch milliseconds, not as an HTTP date string.
        setHeader(name, Long.toString(date));
    }

    @Override
    public void addDateHeader(final String name, final long date) {
        addHeader(name, Long.toString(date));
    }

    @Override
    public void setHeader(final String name, final String value) {
        // Removing first makes this a replace: add A=1, add A=2, set A=3 leaves only [3] under A.
        _headers.removeAll(name);
        _headers.put(name, value);
    }

    @Override
    public void addHeader(final String name, final String value) {
        _headers.put(name, value);
    }

    @Override
    public void setIntHeader(final String name, final int value) {
        setHeader(name, Integer.toString(value));
    }

    @Override
    public void addIntHeader(final String name, final int value) {
        addHeader(name, Integer.toString(value));
    }

    @Override
    public void setStatus(final int sc) {
        _status = sc;
    }

    @Override
    @Deprecated
    public void setStatus(final int sc, final String sm) {
        _status = sc;
    }

    @Override
    public int getStatus() {
        return _status;
    }

    @Override
    public String getHeader(final String name) {
        final java.util.List<String> values = _headers.get(name);
        // Returns the first value added under the name, or null if there is none.
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Collection<String> getHeaders(final String name) {
        // Returns copies, so a caller changing the returned collection does not touch the recorded
        // headers.
        return new ArrayList<>(_headers.get(name));
    }

    @Override
    public Collection<String> getHeaderNames() {
        // Each distinct name appears once, in the order it was first added.
        return new ArrayList<>(_headers.keySet());
    }
}
