/*
 * GWT RPC serializer that sends an entity member role as one string and rebuilds it on the other
 * side by looking that string up among the enum constants. Serializing writes the role's name, and
 * instantiation reads that same string back, so the two must stay in step. Field deserialization
 * has nothing left to do afterwards.
 */
package de.braretix.onx.container.shared.model;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import javax.annotation.Nonnull;

public class EntityMemberRole_CustomFieldSerializer
        extends CustomFieldSerializer<EntityMemberRole> {
    /**
     * Left empty because instantiateInstance already returns the finished constant and there are
     * no fields to fill in.
     */
    @Override
    public void deserializeInstance(
            final SerializationStreamReader streamReader,
            final EntityMemberRole instance)
            throws SerializationException {
        /* ENUM constant */
    }

    @Override
    public void serializeInstance(
            final SerializationStreamWriter streamWriter,
            final EntityMemberRole instance)
            throws SerializationException {
        streamWriter.writeString(instance.getName());
    }

    @Override
    public boolean hasCustomInstantiateInstance() {
        // Returning true makes GWT RPC call instantiateInstance instead of creating the object
        // itself, which an enum constant requires.
        return true;
    }

    @Override
    public EntityMemberRole instantiateInstance(
            final SerializationStreamReader streamReader)
            throws SerializationException {
        return instantiate(streamReader);
    }

    public static void deserialize(
            @Nonnull final SerializationStreamReader streamReader,
            @Nonnull final EntityMemberRole instance)
    {
        // Enum name read during instantiation
    }

    public static void serialize(
            @Nonnull final SerializationStreamWriter streamWriter,
            @Nonnull final EntityMemberRole instance)
            throws SerializationException {
        streamWriter.writeString(instance.getName());
    }

    @Nonnull
    public static EntityMemberRole instantiate(
            @Nonnull final SerializationStreamReader streamReader)
            throws SerializationException {
        // Throws IllegalArgumentException if the string read does not match a constant name, for
        // example when the two sides use different role sets.
        return EntityMemberRole.valueOf(streamReader.readString());
    }
}
