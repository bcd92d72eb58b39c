/*
 * GWT RPC serializer that transfers an entity type as its name string and resolves it back to the
 * enum constant when the object is instantiated. The instance and static methods share one format,
 * so a change to serialize must be mirrored in instantiate. Deserializing fields is a no-op
 * because the constant is complete once looked up.
 */
package de.braretix.onx.container.shared.model;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import javax.annotation.Nonnull;

public class EntityType_CustomFieldSerializer
        extends CustomFieldSerializer<EntityType> {
    @Override
    public void deserializeInstance(
            final SerializationStreamReader streamReader,
            final EntityType instance)
            throws SerializationException {
        /* ENUM constant */
    }

    @Override
    public void serializeInstance(
            final SerializationStreamWriter streamWriter,
            final EntityType instance)
            throws SerializationException {
        streamWriter.writeString(instance.getName());
    }

    @Override
    public boolean hasCustomInstantiateInstance() {
        // Tells GWT RPC to use instantiateInstance below, because an enum constant cannot be
        // constructed.
        return true;
    }

    @Override
    public EntityType instantiateInstance(
            final SerializationStreamReader streamReader)
            throws SerializationException {
        // Delegates to the static method so that both entry points read the stream in the same
        // way.
        return instantiate(streamReader);
    }

    public static void deserialize(
            @Nonnull final SerializationStreamReader streamReader,
            @Nonnull final EntityType instance)
    {
        // Enum name read during instantiation
    }

    public static void serialize(
            @Nonnull final SerializationStreamWriter streamWriter,
            @Nonnull final EntityType instance)
            throws SerializationException {
        streamWriter.writeString(instance.getName());
    }

    @Nonnull
    public static EntityType instantiate(
            @Nonnull final SerializationStreamReader streamReader)
            throws SerializationException {
        // An unknown name makes valueOf throw IllegalArgumentException rather than return null.
        return EntityType.valueOf(streamReader.readString());
    }
}
