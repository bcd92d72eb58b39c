/*
 * Whenever a cron-expression property changes, rebuilds each configured Quartz trigger with the
 * new schedule and reschedules it. Spring sets the scheduler, the triggers and the property, and
 * afterPropertiesSet checks that all three were given. The listener reads _triggers and _scheduler
 * when an event fires, not when it is registered.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Triggers reschedule of the triggers when the value of a superoperty changes.
 *
 */
@ParametersAreNonnullByDefault
public class SuperopertyRescheduler implements InitializingBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(SuperopertyRescheduler.class);

	private Scheduler _scheduler;

	private List<CronTrigger> _triggers;

	private boolean _cronPropertySet = false;

	public void setScheduler(final Scheduler scheduler) {
		_scheduler = scheduler;
	}

	public void setTriggers(final List<CronTrigger> triggers) {
		_triggers = triggers;
	}

	public void setCronExpressionProperty(final Property prop) {
		prop.addSuperopertyChangeListener(new SuperopertyChangeListener() {
			@Override
			public void superopertyChange(final SuperopertyChangeEvent ev) {
				LOGGER.debug("rescheduling jobs for " + _triggers.size() + " triggers");

				try {
					// A blank new value becomes the far-future expression; parsing happens once,
					// before the loop, so a ParseException leaves every trigger unchanged.
					final CronExpression cronExpression = new CronExpression(SuperopertyJobTriggerBean.emptyStringToCronExpr(ev.getNewStringValue()));

					for (final CronTrigger trigger : _triggers) {
						// The builder keeps the trigger's key and job and only swaps the schedule,
						// so rescheduleJob replaces the stored trigger of the same key.
						final CronTrigger updatedTrigger = trigger.getTriggerBuilder().withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();

						final Date nextFireTime = _scheduler.rescheduleJob(updatedTrigger.getKey(), updatedTrigger);

						// Quartz returns null when no trigger with that key is stored.
						if (nextFireTime != null) {
							LOGGER.debug("next fire time for " + updatedTrigger.getKey() + ": " + nextFireTime.getTime());
						} else {
							LOGGER.error("Error rescheduling job, original job not found.");
						}
					}
				} catch (final SchedulerException e) {
					// A failure on one trigger ends the loop: earlier triggers keep the new
					// schedule, later ones the old.
					LOGGER.error("Error rescheduling job", e);
				} catch (final ParseException e) {
					LOGGER.error("Error setting new cron expression", e);
				}
			}
		});
		// The property itself is not stored, so this flag is what afterPropertiesSet checks.
		_cronPropertySet = true;
	}

	public void setTrigger(final CronTrigger trigger) {
		setTriggers(ImmutableList.of(trigger));
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_scheduler, "Property 'scheduler' is required");
		Assert.notNull(_triggers, "Property 'triggers' is required");
		Assert.isTrue(_cronPropertySet, "Property 'cronExpressionProperty' must be set");
	}

}
