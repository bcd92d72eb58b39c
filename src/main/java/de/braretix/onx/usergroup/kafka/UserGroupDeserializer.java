/*
 * Kafka value deserializer that reads UserGroup objects from JSON bytes using one shared Jackson
 * mapper. The mapper ignores unknown properties and gets a module that reads TenantId and
 * UserGroupId from their string form. Null data passes through as null, so a record with no
 * payload reaches the listener as a missing payload.
 */
package de.braretix.onx.usergroup.kafka;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

public class UserGroupDeserializer implements Deserializer<UserGroup> {

  private static final ObjectMapper JSON_MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  static {
    // This block runs after the JSON_MAPPER initializer because static initializers execute in
    // textual order, so the module is registered before any call to deserialize.
    SimpleModule module = new SimpleModule();

    // Deserializers that parse the id types from their string form.
    module.addDeserializer(
        TenantId.class,
        new JsonDeserializer<>() {
          @Override
          public TenantId deserialize(JsonParser p, DeserializationContext ctxt)
              throws IOException {
            // A string that does not parse leaves the Optional empty, and orElseThrow then throws
            // NoSuchElementException.
            return TenantId.parse(p.getValueAsString()).orElseThrow();
          }
        });
    module.addDeserializer(
        UserGroupId.class,
        new JsonDeserializer<>() {
          @Override
          public UserGroupId deserialize(JsonParser p, DeserializationContext ctxt)
              throws IOException {
            return UserGroupId.parse(p.getValueAsString()).orElseThrow();
          }
        });

    JSON_MAPPER.registerModule(module);
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {}

  @Override
  public UserGroup deserialize(String topic, byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return JSON_MAPPER.readValue(data, UserGroup.class);
    } catch (IOException e) {
      // Read and mapping failures are rethrown unchecked, keeping the original exception as the
      // cause.
      throw new IllegalArgumentException("Failed to deserialize data to user group", e);
    }
  }

  @Override
  public void close() {}
}
