/*
 * Exposes a document at a URL as a Spring resource whose content stream and response headers both
 * come from one lazily opened URLConnection. getOpenConnection creates that connection on first
 * use and keeps it in a field, so getInputStream and getHeaders read from the same connection
 * object instead of reconnecting. getHeaders caches its result, and toString reports header state
 * only once the headers have been loaded.
 */
package de.braretix.connect.api.document.controller;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.model.ResourceWithHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.AbstractResource;

/**
 * {@link AbstractResource} for drive documents.
 * <p>
 * Unlike {@link org.springframework.core.io.UrlResource} it keeps the URL connection open, so the
 * response headers of that connection can be read via {@link #getHeaders()}.
 * </p>
 */
@ParametersAreNonnullByDefault
public class DriveDocumentResource extends AbstractResource implements ResourceWithHeaders {
  private final String _url;

  /**
   * Null until getOpenConnection is first called; afterwards it is reused for every later header
   * or stream read.
   */
  private URLConnection _openConnection;

  private Map<String, List<String>> _headers;

  public DriveDocumentResource(String url) {
    _url = url;
  }

  @Override
  public Map<String, List<String>> getHeaders() {
    // The result is cached after the first call, including the empty-map fallback: if opening the
    // connection failed, later calls return the empty map without trying again.
    if (_headers == null) {
      _headers = MoreObjects.firstNonNull(getHeadersFromConnection(), ImmutableMap.of());
    }
    return _headers;
  }

  @CheckForNull
  private Map<String, List<String>> getHeadersFromConnection() {
    try {
      return getOpenConnection().getHeaderFields();
    } catch (IOException ioe) {
      return null;
    }
  }

  @Override
  public String getDescription() {
    return "drive resource at " + _url;
  }

  @Nonnull
  private URLConnection getOpenConnection() throws IOException {
    if (_openConnection == null) {
      _openConnection = getURL().openConnection();
    }
    return _openConnection;
  }

  @Override
  public URL getURL() throws IOException {
    return new URL(_url);
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return getOpenConnection().getInputStream();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("getFilename", getFilename())
                      .add("description", getDescription())
                      .add("exists", _headers != null ? !_headers.isEmpty() : null)
                      .add("headers", _headers != null ? _headers.size() : null)
                      .add("url", _url)
                      .add("connectionIsOpen", _openConnection != null)
                      .toString();
  }
}
