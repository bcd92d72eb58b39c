/*
 * GWT RPC custom serializer for java.util.UUID that sends a UUID as its standard string form and
 * rebuilds it on the other side with UUID.fromString. Because hasCustomInstantiateInstance returns
 * true, the whole value is read while instantiating, so deserialize has nothing left to read. The
 * overridden instance methods delegate to the static ones.
 */
package com.google.gwt.user.client.rpc.core.java.util;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.UUID;

import javax.annotation.Nonnull;

public class UUID_CustomFieldSerializer extends CustomFieldSerializer<UUID> {

  /**
   * The UUID is immutable and fully built in instantiate, so there are no fields left to fill.
   */
  public static void deserialize(@Nonnull final SerializationStreamReader streamReader, @Nonnull final UUID instance)
      throws SerializationException {
    // NO-OP
  }

  /**
   * Reads exactly the one string that serialize writes; the two must stay in step.
   */
  public static UUID instantiate(final SerializationStreamReader streamReader) throws SerializationException {
    return UUID.fromString(streamReader.readString());
  }

  public static void serialize(final SerializationStreamWriter streamWriter, final UUID instance)
      throws SerializationException {
    streamWriter.writeString(instance.toString());
  }

  @Override
  public void deserializeInstance(final SerializationStreamReader streamReader, final UUID instance) throws SerializationException {
    deserialize(streamReader, instance);
  }

  @Override
  public boolean hasCustomInstantiateInstance() {
    return true;
  }

  @Override
  public UUID instantiateInstance(final SerializationStreamReader streamReader) throws SerializationException {
    return instantiate(streamReader);
  }

  @Override
  public void serializeInstance(final SerializationStreamWriter streamWriter, final UUID instance) throws SerializationException {
    serialize(streamWriter, instance);
  }

}
