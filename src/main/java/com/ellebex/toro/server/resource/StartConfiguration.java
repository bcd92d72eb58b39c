/*
 * Collects start configuration fields as strings and renders them as one JSON object via toString,
 * rejecting any field name set twice.
 */
package com.ellebex.toro.server.resource;

import com.google.common.collect.Maps;

import de.braretix.onx.common.presentation.shared.config.StartConfigurationField;

import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class StartConfiguration {
  private final JSONObject _json = new JSONObject();
  private final Map<String, String> _map = Maps.newHashMap();

  public <T> void set(@Nonnull final StartConfigurationField<T> theField, @Nonnull final T theValue)
      throws JSONException {
    final String name = theField.getName();
    final String stringValue = theField.convertToString(theValue);
    // A non-null previous value marks a duplicate, so the JSON is left unchanged and
    // IllegalArgumentException is thrown.
    if (_map.put(name, stringValue) != null) {
      throw new IllegalArgumentException("key " + name + " is already defined!");
    }

    _json.put(name, stringValue);
  }

  @Override
  public String toString() {
    return _json.toString();
  }
}
