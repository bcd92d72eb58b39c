/*
 * Breaks the URL of a servlet request into editable parts: scheme, host, port, path, query string
 * and anchor. Callers can change these parts and render a new URL with getUrl. When the
 * x-forwarded-host header is present, the constructor takes the host from that header and the port
 * from a static proxy port shared by all instances; otherwise it reads both from the request.
 * Query parameters are kept in a StringBuilder and located by whole-name matching, so appending,
 * reading and replacing treat strings such as "a=1&b" the same way. Port 80 counts as the default
 * and is left out of the rendered URL.
 */
package com.ellebex.toro.server;

import com.google.common.base.MoreObjects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Hilfsklasse zum Erzeugen von URLs.
 */
public class UrlBuilder {
  private static final String HTTP_HEADER_X_FORWARDED_HOST = "x-forwarded-host";

  private static final String SCHEME_SERVERNAME_SEPARATOR = "://";
  private static final String SERVERNAME_PORT_SEPARATOR = ":";
  private static final String PATH_QUERYSTRING_SEPARATOR = "?";
  private static final String QUERYSTRING_SEPARATOR = "&";
  private static final String QUERYSTRING_NAME_VALUE_SEPARATOR = "=";
  private static final String REQUEST_PARAMETERS_ANCHOR_SEPARATOR = "#";

  private static final int STANDARD_SERVER_PORT = 80;

  /**
   * This value is static and shared by all builders, and setProxyPort changes it for every later
   * construction behind a forwarded host. It defaults to 80, which getUrl omits.
   */
  private static int _proxyPort = STANDARD_SERVER_PORT;

  private String _scheme;
  private String _serverName;
  private int _serverPort;
  private String _path;
  /**
   * Stays null until a non-empty request query string, setQueryString or an append creates it, and
   * getQueryString returns null in that state.
   */
  private StringBuilder _queryString;
  /**
   * Holds the text after the '#' without the '#' itself, and is null when there is none.
   */
  private String _anchorString;

  /**
   * Konstruktor.
   *
   * @param request Request.
   * @param protocoll Protokoll, mit der die URL verwendet werden soll. Blindes Kopieren aus dem
   * request führt sonst in einem Proxy dazu, dass die URL vom Browser nicht geöffnet werdne kann,
   * wenn der request per http ankam, dahinter aber das https steht.
   */
  public UrlBuilder(final HttpServletRequest request, final String protocoll) {
    _scheme = protocoll;
    _serverName = getHost(request);
    _serverPort = getPort(request);
    // Joins context path, servlet path and path info, treating null parts as empty; for example
    // "/app" + "/svc" + "/x" gives "/app/svc/x".
    final StringBuilder pathBuilder = new StringBuilder(
      MoreObjects.firstNonNull(request.getContextPath(), ""));
    pathBuilder.append(MoreObjects.firstNonNull(request.getServletPath(), ""));
    pathBuilder.append(MoreObjects.firstNonNull(request.getPathInfo(), ""));
    _path = pathBuilder.toString();

    final String queryString = request.getQueryString();
    if (!StringUtils.isEmpty(queryString)) {
      // An anchor is split off when the query string carries a '#'. For example "a=1#top" gives
      // query "a=1" and anchor "top", while "a=1#" leaves the anchor null because nothing follows
      // the '#'.
      final int splitIndex = queryString.indexOf('#');
      if (splitIndex == -1) {
        _queryString = new StringBuilder(queryString);
      } else {
        _queryString = new StringBuilder(queryString.substring(0, splitIndex));
        if (queryString.length() > splitIndex + 1) {
          _anchorString = queryString.substring(splitIndex + 1);
        }
      }
    }
  }

  public String getPath() {
    return _path;
  }

  public void setPath(final String path) {
    this._path = path;
  }

  public String getQueryString() {
    return _queryString == null ? null : _queryString.toString();
  }

  public void setQueryString(final String queryString) {
    // A null argument becomes an empty builder, and getUrl then leaves out both the '?' and the
    // query.
    this._queryString = new StringBuilder(MoreObjects.firstNonNull(queryString, ""));
  }

  public String getScheme() {
    return _scheme;
  }

  public void setScheme(final String scheme) {
    this._scheme = scheme;
  }

  public String getServerName() {
    return _serverName;
  }

  public void setServerName(final String serverName) {
    this._serverName = serverName;
  }

  public int getServerPort() {
    return _serverPort;
  }

  public int getServerPortOrZeroIfStandard() {
    // For example, 80 gives 0 and 8080 gives 8080.
    return (_serverPort == STANDARD_SERVER_PORT ? 0 : _serverPort);
  }

  public void setServerPort(final int serverPort) {
    this._serverPort = serverPort;
  }

  public void clearServerPort() {
    // Resetting the port to 80 makes getUrl drop the port part.
    this._serverPort = STANDARD_SERVER_PORT;
  }

  /**
   * Fügt einen Request-Parameter hinzu. Name und Wert (optional) werden mit passenden Trennzeichen
   * dem evtl. bereits existierenden String hinzugefügt.
   *
   * @param name Name.
   * @param value Wert.
   * @throws IllegalArgumentException Wirft genau dann, wenn name null oder leer (length = 0) ist.
   */
  public void appendRequestParameter(final String name, final String value) {
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Der Name des Request-Parameters darf nicht null oder leer sein.");
    }
    if (_queryString == null) {
      _queryString = new StringBuilder();
    }
    // The '&' is added only when text already precedes it. For example, "a=1" plus ("b", "") gives
    // "a=1&b", because an empty value adds no '='.
    if (_queryString.length() > 0) {
      _queryString.append(QUERYSTRING_SEPARATOR);
    }
    _queryString.append(name);
    if (!StringUtils.isEmpty(value)) {
      _queryString.append(QUERYSTRING_NAME_VALUE_SEPARATOR);
      _queryString.append(value);
    }
  }

  public String getRequestParameter(final String name) {
    // Returns null when there is no query string, when the name is absent, or when the name was
    // appended without a value.
    return getRequestParameterFromParameterStringBuilder(_queryString, name);
  }

  public static String getRequestParameterFromParameterStringBuilder(
    final StringBuilder parameters, final String parameterName) {
    if (parameters == null) {
      return null;
    }
    // Matches only a whole parameter name, so searching "id" in "userid=5&id=7" finds "id=7" and
    // returns "7".
    final int i = indexOfParameter(parameters, parameterName);
    if (i == -1) {
      return null;
    }

    // The parameter runs from the start of its name to the next '&', or to the end of the string.
    int next = parameters.indexOf(QUERYSTRING_SEPARATOR, i);
    if (next == -1) {
      next = parameters.length();
    }
    final String parameter = parameters.substring(i, next);

    final String[] value = parameter.split(QUERYSTRING_NAME_VALUE_SEPARATOR);

    // parameters appended without a value have no "=" part
    return value.length > 1 ? value[1] : null;
  }

  public static String getRequestParameterFromParameterString(final String parameters,
                                                              final String parameterName) {
    if (parameters == null) {
      return null;
    }
    // The string is wrapped so that the same whole-name search applies.
    return getRequestParameterFromParameterStringBuilder(new StringBuilder(parameters),
                                                         parameterName);
  }

  public void replaceParameterValueIfExists(final String name, final String value) {
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Der Name des Request-Parameters darf nicht null oder leer sein.");
    }

    // A missing query string or an unknown name falls back to appending, so absent parameters are
    // added rather than ignored.
    final int i = _queryString == null ? -1 : indexOfParameter(_queryString, name);
    if (i == -1) {
      this.appendRequestParameter(name, value);
      return;
    }

    String replacement = name;
    if (!StringUtils.isEmpty(value)) {
      replacement += QUERYSTRING_NAME_VALUE_SEPARATOR + value;
    }

    int next = _queryString.indexOf(QUERYSTRING_SEPARATOR, i);
    if (next == -1) {
      next = _queryString.length();
    }

    // Example: for query "a=1&b=2&c" with ("b", "9"), i is 4 and next is 7, so first is "a=1&" and
    // last is "&c". The result is "a=1&b=9&c".
    final String first = _queryString.substring(0, i);
    final String last = _queryString.substring(next);

    _queryString = new StringBuilder(first);

    // The text after the old parameter, including its leading '&', is kept unchanged.
    _queryString.append(replacement).append(last);
  }

  private static int indexOfParameter(final StringBuilder parameters, final String name) {
    // A hit counts only when the start of the string or an '&' comes before it, and the end of the
    // string, an '=' or an '&' comes after it. Otherwise the search resumes one character later.
    // For example, "ab" in "xab&ab" first hits at 1 and fails because 'x' comes before it, then
    // matches at 4.
    int i = parameters.indexOf(name);
    while (i != -1) {
      final int end = i + name.length();
      if ((i == 0 || parameters.charAt(i - 1) == '&')
        && (end == parameters.length() || parameters.charAt(end) == '='
          || parameters.charAt(end) == '&')) {
        return i;
      }
      final int next = parameters.indexOf(name, i + 1);
      // Any result that is not after i ends the loop with -1.
      i = next > i ? next : -1;
    }
    return -1;
  }

  public String getUrl() {
    final StringBuilder sb = new StringBuilder(_scheme);
    sb.append(SCHEME_SERVERNAME_SEPARATOR);
    sb.append(_serverName);
    if (_serverPort != STANDARD_SERVER_PORT) {
      sb.append(SERVERNAME_PORT_SEPARATOR);
      sb.append(_serverPort);
    }
    if (!StringUtils.isEmpty(_path)) {
      sb.append(_path);
    }
    if ((_queryString != null) && (_queryString.length() > 0)) {
      sb.append(PATH_QUERYSTRING_SEPARATOR);
      sb.append(_queryString.toString());
    }
    if (!StringUtils.isEmpty(_anchorString)) {
      sb.append(REQUEST_PARAMETERS_ANCHOR_SEPARATOR);
      sb.append(_anchorString);
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return getUrl();
  }

  /**
   * Liefert den anchorString.
   *
   * @return String.
   */
  public String getAnchorString() {
    return _anchorString;
  }

  /**
   * Setzt die Eigenschaft anchorString. Wird keine ungültige Zeichen enthalten (" " ist ungültig).
   * Der String darf NICHT mit "#" beginnen, damit der UrlBuilder funktioniert.
   *
   * @param anchorString String.
   */
  public void setAnchorString(final String anchorString) {
    _anchorString = anchorString;
  }

  public static String getHost(final HttpServletRequest request) {
    // A forwarded host takes precedence over the server name; for example "host:8443" yields
    // "host".
    final String header = request.getHeader(HTTP_HEADER_X_FORWARDED_HOST);
    if (header != null) {
      // strip a port from the forwarded host
      return header.replaceFirst(":.*$", "");
    } else {
      return request.getServerName();
    }
  }

  public static int getPort(final HttpServletRequest request) {
    // Behind a forwarded host the port comes from the static proxy port and never from the header,
    // whose port getHost strips.
    final String header = request.getHeader(HTTP_HEADER_X_FORWARDED_HOST);
    if (header != null) {
      return _proxyPort;
    } else {
      return request.getServerPort();
    }
  }

  public static void setProxyPort(final int port) {
    // The new port applies to every builder constructed after the call.
    UrlBuilder._proxyPort = port;
  }
}
