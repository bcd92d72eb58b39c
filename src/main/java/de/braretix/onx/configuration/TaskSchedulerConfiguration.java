/*
 * Re-exposes the scheduler bean qualified as jucoScheduler under the name primaryScheduler and
 * marks it @Primary. Any unqualified TaskScheduler injection point then receives that same
 * scheduler instead of failing on an ambiguous match.
 */
package de.braretix.onx.configuration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.TaskScheduler;

@Configuration
@ParametersAreNonnullByDefault
public class TaskSchedulerConfiguration {
    @Nonnull
    @Primary
    @Bean(name = "primaryScheduler")
    public TaskScheduler promoteJucoSchedulerToPrimary(@Qualifier("jucoScheduler") final TaskScheduler taskScheduler) {
        return taskScheduler;
    }
}
