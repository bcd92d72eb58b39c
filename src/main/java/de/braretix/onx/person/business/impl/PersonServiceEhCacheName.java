package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import javax.annotation.Nonnull;

/**
 * The caches of the person data service.
 */
public enum PersonServiceEhCacheName implements EhCacheName {
    /** persons by id */
    PERSON("person.person"),
    /** the roles of persons */
    PERSON_ROLES("person.roles"),
    /** the profile components of persons */
    PROFILE_COMPONENTS("person.profileComponents"),
    /** the persons with upcoming birthdays */
    UP_COMMING_BIRTHDAYS("person.upcomingBirthdays");

    /**
     * Each constant has its own fixed cache name. Renaming a value changes which configured cache
     * the constant points to.
     */
    private final String _cacheName;

    PersonServiceEhCacheName(@Nonnull final String cacheName) {
        _cacheName = cacheName;
    }

    /**
     * Returns the name given to the constant, unchanged.
     */
    @Override
    public String getCacheName() {
        return _cacheName;
    }
}
