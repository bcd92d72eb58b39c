package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The settings of the configuration file that concern the profiles of the persons.
 */
public interface ProfileConfigService {

    /**
     * @return whether e-mail notifications about things that concern the person are on by default for a
     *         person with the roles
     */
    boolean emailNotificationConcernMeDefault(@Nonnull Set<PersonRole> roles);

    /**
     * @return whether a person with the roles sees the setting of e-mail notifications about things that
     *         concern him
     */
    boolean emailNotificationConcernMeVisible(@Nonnull Set<PersonRole> roles);

    /**
     * @return the roles a new person gets
     */
    @Nonnull
    ImmutableSet<PersonRole> getDefaultPersonRoles();

    /**
     * @return which image is shown beside a workstream message
     */
    @Nonnull
    WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType();
}
