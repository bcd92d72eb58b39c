package com.ellebex.toro.common.shared.model;

import com.google.gwt.user.client.rpc.CustomFieldSerializer;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import javax.annotation.Nonnull;

/**
 * Sends a {@link DateWithoutTimezone} over GWT RPC as its milliseconds, as java.util.Date's own serializer does; a
 * subclass of Date needs a serializer of its own, because Date's is read in instantiate (written by the superclass,
 * read by nobody otherwise).
 */
public class DateWithoutTimezone_CustomFieldSerializer extends CustomFieldSerializer<DateWithoutTimezone> {

    /**
     * Nothing is left to read here: instantiate already read the milliseconds.
     */
    public static void deserialize(@Nonnull final SerializationStreamReader streamReader,
            @Nonnull final DateWithoutTimezone instance) {
        // NO-OP
    }

    public static DateWithoutTimezone instantiate(final SerializationStreamReader streamReader)
            throws SerializationException {
        // This reads exactly the long that serialize writes. The two must stay in step.
        return new DateWithoutTimezone(streamReader.readLong());
    }

    public static void serialize(final SerializationStreamWriter streamWriter, final DateWithoutTimezone instance)
            throws SerializationException {
        // Only the milliseconds travel, so the receiver rebuilds the value from them alone.
        streamWriter.writeLong(instance.getTime());
    }

    @Override
    public void deserializeInstance(final SerializationStreamReader streamReader, final DateWithoutTimezone instance) {
        // This delegates to the no-op, since the value is complete once instantiated.
        deserialize(streamReader, instance);
    }

    @Override
    public boolean hasCustomInstantiateInstance() {
        // Returning true makes instantiateInstance create the object, and that is where the time
        // is read.
        return true;
    }

    @Override
    public DateWithoutTimezone instantiateInstance(final SerializationStreamReader streamReader)
            throws SerializationException {
        return instantiate(streamReader);
    }

    @Override
    public void serializeInstance(final SerializationStreamWriter streamWriter, final DateWithoutTimezone instance)
            throws SerializationException {
        serialize(streamWriter, instance);
    }
}
