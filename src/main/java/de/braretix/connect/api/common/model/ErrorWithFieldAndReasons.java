/*
 * Error that also names the field it concerns and the reasons for the failure. Only the message is
 * HTML-escaped by the parent; the field and reasons are kept as passed. The list is stored by
 * reference, so later changes to it show through getReasons.
 */
package de.braretix.connect.api.common.model;

import de.braretix.onx.common.shared.model.Reason;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ErrorWithFieldAndReasons extends Error {

  private final String _field;
  private final List<? extends Reason> _reasons;

  public ErrorWithFieldAndReasons(final ErrorCode code,
                                  final String message,
                                  final String field,
                                  final List<? extends Reason> reasons) {
    super(code, message);
    _field = field;
    _reasons = reasons;
  }

  @Nonnull
  public String getField() {
    return _field;
  }

  @Nonnull
  public List<? extends Reason> getReasons() {
    return _reasons;
  }
}
