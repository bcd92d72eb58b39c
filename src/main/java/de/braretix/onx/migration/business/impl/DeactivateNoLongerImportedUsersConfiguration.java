/*
 * Spring configuration that schedules the periodic deactivation of users who are no longer
 * imported. It defines three named beans that build on each other. The first is a Quartz job
 * detail that calls deactivateNoLongerImportedUsers on the deactivation service. The second is a
 * cron trigger for that job. The third is a rescheduler that receives the default scheduler, the
 * trigger and the same cron expression property from Settings. The qualifiers refer to the bean
 * names held in the constants, so a constant names both a bean and its injection point.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.impl.SuperopertyJobTriggerBean;
import de.braretix.onx.common.business.impl.SuperopertyRescheduler;
import de.braretix.onx.migration.business.PersonImportDeactivationService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

@Configuration
@ParametersAreNonnullByDefault
public class DeactivateNoLongerImportedUsersConfiguration {

    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL = "deactivateNoLongerImportedUsersJobDetail";
    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER = "deactivateNoLongerImportedUsersJobTrigger";
    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_RESCHEDULER = "deactivateNoLongerImportedUsersRescheduler";

    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL)
    @Nonnull
    public FactoryBean<JobDetail> jobDetail(final PersonImportDeactivationService personImportDeactivationService) {
        // The job calls the named method by reflection on the service, so the string must match a
        // method of PersonImportDeactivationService.
        MethodInvokingJobDetailFactoryBean result = new MethodInvokingJobDetailFactoryBean();
        result.setTargetObject(personImportDeactivationService);
        result.setTargetMethod("deactivateNoLongerImportedUsers");
        // Non-concurrent, so a run still in progress delays the next firing instead of overlapping
        // it.
        result.setConcurrent(false);

        return result;
    }

    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER)
    @Nonnull
    public SuperopertyJobTriggerBean jobTrigger(
            final Settings settings,
            @Qualifier(DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL) final JobDetail jobDetail) {
        SuperopertyJobTriggerBean cronTriggerFactoryBean = new SuperopertyJobTriggerBean();
        cronTriggerFactoryBean.setJobDetail(jobDetail);
        // The cron expression comes from the property that Settings names, not from a fixed value.
        cronTriggerFactoryBean.setCronExpressionProperty(settings.getDeactivateNotImportedUsersCronJobExpressionProperty());
        cronTriggerFactoryBean.setMisfireInstruction(2);

        return cronTriggerFactoryBean;
    }

    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_RESCHEDULER)
    @Nonnull
    public SuperopertyRescheduler superopertyRescheduler(@Qualifier("defaultScheduler") final Scheduler scheduler,
            @Qualifier(DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER) final CronTrigger jobTrigger,
            final Settings settings) {
        SuperopertyRescheduler superopertyRescheduler = new SuperopertyRescheduler();
        superopertyRescheduler.setScheduler(scheduler);
        superopertyRescheduler.setTrigger(jobTrigger);
        // Uses the same property as the trigger, so both refer to one setting.
        superopertyRescheduler.setCronExpressionProperty(settings.getDeactivateNotImportedUsersCronJobExpressionProperty());

        return superopertyRescheduler;
    }

}
