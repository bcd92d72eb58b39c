package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Thrown when a search term names a field the user may not search in.
 */
public class InvalidSearchFieldException extends ServiceException {

  private static final long serialVersionUID = 1L;

  private String _fieldname;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  InvalidSearchFieldException() {
    super();
  }

  public InvalidSearchFieldException(@Nullable final String fieldname) {
    // A null field name shows as "null" in the message, while getFieldname returns null.
    super("invalid search field: " + fieldname);
    _fieldname = fieldname;
  }

  /**
   * Null if the exception was built with a null field name.
   */
  @CheckForNull
  public String getFieldname() {
    return _fieldname;
  }
}
