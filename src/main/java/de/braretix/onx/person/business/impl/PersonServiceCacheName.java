package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.CacheName;

import javax.annotation.Nonnull;

/**
 * Each constant's string is the cache name returned to the cache layer; two constants with the
 * same string would share one cache.
 */
public enum PersonServiceCacheName implements CacheName {
  /**
   * Caches whether the person is a superadmin.
   */
  IS_SUPER_ADMIN("person.isSuperAdmin.id"),
  /**
   * Caches the dynamic attributes of the current person.
   */
  PERSON_DYNAMIC_ATTRIBUTE("person.dynamicAttributes.id"), 
  /**
   * Caches the employments.
   */
  EMPLOYMENT("person.employments.id"), 
  /**
   * Caches the account settings.
   */
  ACCOUNT_SETTINGS("person.accountsettings.id"),
 /**
  * Caches the email notification settings
  */
 EMAIL_NOTIFICATION_SETTINGS("EmailNotificationSettings"),
 
  /**
   * Caches generic values.
   */
  GENERIC("PersonServiceGeneric"),
  
 /**
  * Cache name prefixes.
  */
 OCCUPATIONS_PREFIX("Occupations"),
 
 /**
  * The prefix constants name families of caches rather than one cache; their strings carry no
  * "person." namespace like the first entries.
  */
 INDUSTRIES_PREFIX("Industries"),
 
 JOBSTATUS_PREFIX("JobStatus"),
 
 UNIVERSITY_DEPARTMENT_PREFIX("UniversityDepartment"),
 
 ;

 
 private final String _prefix;

  PersonServiceCacheName( @Nonnull String prefix ) {
   this._prefix = prefix;
  }

  @Override
  public String getCacheName( ) {
   return _prefix;
  }
}
