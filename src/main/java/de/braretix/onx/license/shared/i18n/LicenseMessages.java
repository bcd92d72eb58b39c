/*
 * Declares the license-status messages as dynamic localized properties, each with an English
 * default text, under one shared key prefix and one named dictionary.
 */
package de.braretix.onx.license.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix( "Licensep/Messages/" )
@DynamicI18n.DynamicI18nDictionaryName( "LicenseMessages" )
public interface LicenseMessages extends DynamicPropertyMessages
{
  /**
   * All five methods are marked non-null, so callers can show the returned text without checks.
   */
  @Nonnull
  @Properties.DefaultValue( "Your license for Example Suite is not valid." )
  String licenseInvalid();
  
  /**
   * One message covers two failures, a missing license and a license whose signature does not
   * verify.
   */
  @Nonnull
  @Properties.DefaultValue( "Your license could not be found, or has a invalid signature." )
  String couldNotLoadOrVerify();
  
  @Nonnull
  @Properties.DefaultValue( "Your license has expired." )
  String expired();
  
  @Nonnull
  @Properties.DefaultValue( "Your license does not match your domain." )
  String noDomainMatch();
  
  @Nonnull
  @Properties.DefaultValue( "There are more users active than allowed by your license." )
  String tooManyUsers();
}
