package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.business.configfile.AbstractConfigFileSynchronizer;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

/**
 * Keeps the role names of the database (which person roles may be assigned) equal to the person roles of the
 * configuration file: at start and whenever the configuration file is reloaded.
 */
@Component
public class PersonRoleNameSynchronizer extends AbstractConfigFileSynchronizer {

    private final PersonDAO _personDAO;

    /**
     * Spring injects through this only constructor.
     */
    public PersonRoleNameSynchronizer(@Nonnull final ConfigFileService configFileService, @Nonnull final PersonDAO personDAO) {
        super(configFileService, "person roles");
        _personDAO = personDAO;
    }

    @Override
    protected void synchronize(@Nonnull final ConfFile configFile) {
        // The full set, hidden roles included, is passed on every run, so hidden roles stay
        // assignable in the database.
        _personDAO.synchronizePersonRoles(configFile.getAllPersonRoles());
    }
}
