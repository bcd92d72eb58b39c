/*
 * Extracts ids from one LDAP attribute by regular expression. getValues converts each value of the
 * configured attribute to a string and requires the whole string to match the pattern. It passes
 * capture group 1 to the id mapper and merges the ids of all matching values into one set. The
 * pattern and the attribute name are required, as afterPropertiesSet checks.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.support.AttributeValueCallbackHandler;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.util.Assert;

public class LDAPRegExpValueExtractor<T> implements LDAPValueExtractor<T>, InitializingBean {

  private Pattern _matchingPattern;
  private String _attributeFieldName;
  private IdMapper<T> _idMapper;

  public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
    _attributeFieldName = ldapFieldName;
  }

  @Override
  public String getAttributeFieldName() {
    return _attributeFieldName;
  }

  /**
   * Sets the regular expression used to extract IDs from the ldap field. The expression must contain one matching
   * group.
   * 
   * @param matchingPattern
   *          a regular expression defining a matching group capable of extracting IDs from an ldap field.
   */
  public void setMatchingPattern(@Nonnull final String matchingPattern) {
    // Compiled here, so an invalid expression fails when the property is set rather than on the
    // first extraction.
    _matchingPattern = Pattern.compile(matchingPattern);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_matchingPattern, "Property 'matchingPattern' is required.");
    Assert.notNull(_attributeFieldName, "Property 'attributeFieldName' is required.");
  }

  public void setIdMapper(@Nonnull IdMapper<T> idMapper) {
    this._idMapper = idMapper;
  }

  @Override
  public ImmutableSet<T> getValues(Attributes attributes) {
    Attribute attribute = attributes.get(_attributeFieldName);
    // A missing attribute yields an empty set without touching the pattern or the id mapper.
    if (attribute == null) {
      return ImmutableSet.of();
    }
    final ImmutableSet.Builder<T> result = ImmutableSet.builder();
    LdapUtils.iterateAttributeValues(attribute, new AttributeValueCallbackHandler() {
      @Override
      public void handleAttributeValue(String attributeName, Object attributeValue, int index) {
        // ObjectUtils.toString turns a null value into an empty string, which only a pattern
        // accepting empty input can match.
        Matcher matcher = LDAPRegExpValueExtractor.this._matchingPattern.matcher(ObjectUtils.toString(attributeValue));
        // matches() needs the whole value to match, and a pattern without a group never yields
        // ids. Example: pattern "cn=([^,]+),.*" with value "cn=Admins,ou=Groups" passes "Admins"
        // to the id mapper.
        if (matcher.matches() && matcher.groupCount() > 0) {
          result.addAll(_idMapper.getIdsByExternalKeys(matcher.group(1)));
        }
      }
    });
    return result.build();
  }
}
