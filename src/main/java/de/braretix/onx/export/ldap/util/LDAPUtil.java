package de.braretix.onx.export.ldap.util;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;

/**
 * Utility class for LDAP access (Spring LDAP-specific)
 * 
 */
@ParametersAreNonnullByDefault
public class LDAPUtil
{
  /**
   * Used only by setAttributes, where a failed attribute read is logged instead of thrown.
   */
  private final static Logger LOG = LoggerFactory.getLogger(LDAPUtil.class);

  /**
   * Looks up a dir context instance
   * 
   * @param ldapTemplate   The LDAP template
   * @param dn             The DN of the context
   * 
   * @return The dir context, if any
   */
  public static @CheckForNull DirContextAdapter lookupContext(final LdapTemplate ldapTemplate,
                                                              final String dn)
  {
    // A missing DN gives null; any other LDAP error still propagates to the caller.
    try
    {
      final DirContextOperations lookupContext = ldapTemplate.lookupContext(dn);
      // Also rejects a null result, so a non-null return is always a DirContextAdapter.
      if (!(lookupContext instanceof DirContextAdapter))
      {
        final String contextType = (lookupContext != null) ? lookupContext.getClass().toString() : "null";
        throw new UnsupportedOperationException("Unsupported context operations type - expected: " + DirContextAdapter.class +
                                                ", but found: " +
                                                contextType);
      }
      return (DirContextAdapter) lookupContext;
    }
    catch (final NameNotFoundException e)
    {
      // ignore
    }
    // Reached only when the lookup threw NameNotFoundException.
    return null;
  }

  /**
   * Creates a dir context in LDAP
   * 
   * @param ldapTemplate           The LDAP template
   * @param dn                     The DN of the context to create
   * @param dirContextAdapter      The dir context adapter instance
   * 
   * @throws NamingException               Naming exception
   * @throws IllegalStateException         Illegal state exception
   * @throws org.springframework.ldap.NamingException   Spring LDAP naming exception
   */
  public static void createContext(final LdapTemplate ldapTemplate,
                                   final String dn,
                                   final DirContextAdapter dirContextAdapter)
    throws NamingException,
    IllegalStateException,
    org.springframework.ldap.NamingException
  {
    // Binds with null attributes, so the entry's attributes come only from the adapter.
    ldapTemplate.bind(dn, dirContextAdapter, null);
  }

  /**
   * Updates an existing LDAP context
   * 
   * @param ldapTemplate       The LDAP template
   * @param dirContextAdapter  The dir context adapter instance (needs to be created via
   *                           ldapTemplate.lookupContext(dn))
   * 
   * @throws NamingException               Naming exception
   * @throws IllegalStateException         Illegal state exception
   * @throws org.springframework.ldap.NamingException   Spring LDAP naming exception
   */
  public static void updateContext(final LdapTemplate ldapTemplate,
                                   final DirContextAdapter dirContextAdapter)
    throws NamingException,
    IllegalStateException,
    org.springframework.ldap.NamingException
  {
    // Sends only the changes recorded on the adapter, which is why it has to come from
    // lookupContext.
    ldapTemplate.modifyAttributes(dirContextAdapter);
  }

  /**
   * Deletes a dir context in LDAP
   * 
   * @param ldapTemplate   The LDAP template
   * @param dn             The DN of the context to delete
   */
  public static void deleteContext(final LdapTemplate ldapTemplate,
                                   final String dn)
  {
    // Looking the entry up first makes deleting a missing DN a no-op instead of an error.
    final DirContextAdapter existing = lookupContext(ldapTemplate,
                                                     dn);
    if (existing != null)
    {
      // A recursive unbind, so child entries under the DN are removed as well.
      ldapTemplate.unbind(dn,
                          true);
    }
  }

  /**
   * Updates the object attributes
   * 
   * @param oldObject   The object to update
   * @param attrs       The new attributes
   */
  public static void setAttributes(final DirContextAdapter oldObject,
                                   final Attributes attrs)
  {
    // Attributes set before a failure stay set on the adapter; the rest are skipped and only
    // logged.
    try
    {
      final NamingEnumeration<? extends Attribute> all = attrs.getAll();
      while (all.hasMore())
      {
        // Replaces an attribute of the same ID; attributes missing from attrs stay as they are.
        oldObject.setAttribute(all.next());
      }
    }
    catch (final NamingException e)
    {
      LOG.error("Failed to update attributes of dir context " + oldObject.getDn(),
                e);
    }
  }
}
