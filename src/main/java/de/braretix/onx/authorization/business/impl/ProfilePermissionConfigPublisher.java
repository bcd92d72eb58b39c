/*
 * Supplies the profile permission configuration to the PermissionConfigProducer base class as a
 * single entry: the key PROFILE mapped to the text of a JSON file on the classpath. The bean
 * exists in every Spring profile except test, and its Kafka producer may be absent.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import de.braretix.permission.client.kafka.PermissionConfigNotAvailableException;
import de.braretix.permission.client.kafka.PermissionConfigProducer;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile( "!test" )
@ParametersAreNonnullByDefault
public class ProfilePermissionConfigPublisher extends PermissionConfigProducer
{

    @Autowired
    ProfilePermissionConfigPublisher(
            @Nullable @Qualifier( "KAFKA_STRING_PRODUCER" ) final Producer<String, String> producer )
    {
        // A missing KAFKA_STRING_PRODUCER bean arrives here as null and is handed to the base
        // class unchanged.
        super( producer );
    }

    @Nonnull
    @SuppressWarnings( "UnstableApiUsage" )
    public ImmutableMap<String, String> getConfig()
            throws PermissionConfigNotAvailableException
    {
        try
        {
            // The leading slash resolves the file from the classpath root. If the file is not
            // found, Guava throws IllegalArgumentException rather than IOException, so that case
            // is not wrapped below.
            return ImmutableMap.of( "PROFILE", Resources
                    .toString( Resources.getResource( getClass(), "/permission/profile-permission-config.json" ), Charsets.UTF_8 ) );
        }
        catch ( final IOException e )
        {
            // Read failures are rethrown as the checked config exception, keeping the IOException
            // as the cause.
            throw new PermissionConfigNotAvailableException( "profile-permission-config.json could not be loaded", e );
        }
    }
}
