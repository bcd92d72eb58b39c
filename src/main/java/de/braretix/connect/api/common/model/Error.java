/*
 * Error body returned by the API: an ErrorCode, a message and optional extra data. The message and
 * data are HTML-escaped on construction, so they can be shown in a page without being read as
 * markup.
 */
package de.braretix.connect.api.common.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

@ParametersAreNonnullByDefault
public class Error {

  private final ErrorCode _code;
  private final String _message;
  private final String _data;

  public Error(final ErrorCode code, final String message) {
    this(code, message, null);
  }

  public Error(final ErrorCode code, final String message, @Nullable final String data) {
    _code = code;
    // Escaping turns markup into entities; for example, "<b>x</b>" becomes "&lt;b&gt;x&lt;/b&gt;",
    // and the getters return the escaped text.
    _message = HtmlUtils.htmlEscape(message);
    // Null data stays null instead of being escaped.
    _data = data != null ? HtmlUtils.htmlEscape(data) : null;
  }

  @Nonnull
  public ErrorCode getCode() {
    return _code;
  }

  @Nonnull
  public String getMessage() {
    return _message;
  }

  @CheckForNull
  public String getData() {
    return _data;
  }

  @Override
  public String toString() {
    return MoreObjects
        .toStringHelper(this)
        .add("message", _message)
        .add("code", _code)
        .add("data", _data)
        .toString();
  }
}
