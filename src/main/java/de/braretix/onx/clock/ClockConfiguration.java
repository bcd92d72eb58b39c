/*
 * Registers two clock beans: a Joda-based clock named clock and a system-default-zone java.time
 * clock named javaTimeClock.
 */
package de.braretix.onx.clock;

import de.braretix.common.clock.Clock;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ClockConfiguration {

    @Bean("clock")
    @Deprecated
    public Clock getToolboxClock()
    {
        // The DateTime constructor reference implements Clock, so each call creates a new
        // DateTime.
        return DateTime::new;
    }

    @Bean(name = "javaTimeClock")
    @Nonnull
    public java.time.Clock getClock() {
        return java.time.Clock.systemDefaultZone();
    }

}
