/*
 * Turns the values of one configured LDAP attribute into a set of internal ids. getValues reads
 * every value of the attribute, drops nulls, and converts each value to a string through the inner
 * mapper. It hands that string to the id mapper and unions all results. When prefixes are
 * configured, each value is first reduced to a slash-separated path built from its matching
 * "name=value" segments; otherwise the whole value is the key. The id mapper and attribute name
 * are required, as afterPropertiesSet checks; prefixes are optional.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Extracts values from LDAP attributes.
 *
 * If the given prefixes are not empty, filter the attribute value by these prefixes.
 *
 */
public class LDAPPathValueExtractor<T> implements LDAPValueExtractor<T>, InitializingBean {
  /**
   * Holds no state of its own, so one instance serves every getValues call of this extractor.
   */
  private final AttributeValueToIdMapper _attributeValueToIdMapper = new AttributeValueToIdMapper();
  private String _attributeFieldName;
  private IdMapper<T> _idMapper;
  /**
   * Stays null unless setPrefixes is called; null and empty both mean the value is used
   * unfiltered.
   */
  private ImmutableSet<String> _prefixes;

  public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
    _attributeFieldName = ldapFieldName;
  }

  @Override
  public String getAttributeFieldName() {
    return _attributeFieldName;
  }

  /**
   * Sets the idMapper used to retrieve the internal IDs.
   * 
   * @param idMapper
   *          the idMapper used to retrieve the internal IDs.
   */
  public void setIdMapper(@Nonnull final IdMapper<T> idMapper) {
    _idMapper = idMapper;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Prefixes are not checked here because filtering by them is optional.
    Assert.notNull(_idMapper, "Property 'idMapper' is required.");
    Assert.notNull(_attributeFieldName, "Property 'ldapFieldName' is required.");
  }

  public void setPrefixes(@Nonnull List<String> prefixes) {
    // ImmutableSet.copyOf keeps one copy of each prefix and fails on a null list or a null
    // element.
    this._prefixes = ImmutableSet.copyOf(prefixes);
  }

  @Override
  public ImmutableSet<T> getValues(Attributes attributes) {
    // filter(Object.class) keeps only non-null attribute values, notNull drops any null element of
    // the mapped sets, and toSet collapses ids found through several values.
    return FluentIterable.from(getAttributeList(attributes)).filter(Object.class)
        .transformAndConcat(_attributeValueToIdMapper).filter(Predicates.notNull()).toSet();
  }

  @Nonnull
  private List<?> getAttributeList(@Nonnull Attributes attributes) {
    final Attribute attribute = attributes.get(_attributeFieldName);
    // A missing attribute logs a warning and a NamingException while reading values logs an error;
    // both fall through to the empty list, so getValues yields an empty set instead of throwing.
    try {
      if (attribute != null) {
        return Collections.list(attribute.getAll());
      }
      PersonImportService.IMPORT_LOG.warn("Attribute {} does not exist.", _attributeFieldName);
    } catch (NamingException ex) {
      PersonImportService.IMPORT_LOG.error("Could not access attribute " + _attributeFieldName, ex);
    }
    return ImmutableList.of();
  }

  @Nonnull
  private ImmutableSet<T> getIdsForAttributeValue(@Nullable String attributeValue) {
    // Null or empty values never reach the id mapper and contribute no ids.
    return !Strings.isNullOrEmpty(attributeValue)
        ? _idMapper.getIdsByExternalKeys(getAttributeValuesByPrefix(attributeValue))
        : ImmutableSet.of();
  }

  @Nonnull
  private String getAttributeValuesByPrefix(@Nonnull String attributeValue) {
    if ((_prefixes == null) || _prefixes.size() == 0) {
      return attributeValue;
    }
    // Example with prefixes {ou, o} and value "cn=Smith, ou=Sales, o=Acme": cn is ignored, "Sales"
    // gives "/Sales", then "Acme" goes in front, giving "/Acme/Sales". Prefix matching ignores
    // case.
    StringBuilder builder = new StringBuilder();
    Iterator<String> valuesWithPrefixesIt = Splitter.on(",").trimResults().omitEmptyStrings().split(attributeValue)
        .iterator();
    while (valuesWithPrefixesIt.hasNext()) {
      // A segment such as "ou=" splits into its prefix alone, so the hasNext check skips it; for
      // "a=b=c" only "b" is used.
      Iterator<String> splittedValueWithPrefixIt = Splitter.on("=").trimResults().omitEmptyStrings()
          .split(valuesWithPrefixesIt.next()).iterator();
      if (splittedValueWithPrefixIt.hasNext()) {
        final String prefix = splittedValueWithPrefixIt.next();
        if ((_prefixes.stream().anyMatch(prefix::equalsIgnoreCase)) && splittedValueWithPrefixIt.hasNext()) {
          builder.insert(0, splittedValueWithPrefixIt.next());
          //insert at the front so the path segments end up in reverse order, each preceded by the separator.
          builder.insert(0, "/");
        }
      }
    }
    return builder.toString();
  }

  private final class AttributeValueToIdMapper extends NullPermeableFunction<Object, ImmutableSet<T>> {
    @Override
    protected ImmutableSet<T> applySafe(Object input) {
      // getValues filters out null values before this point, so input is a non-null attribute
      // value here.
      return getIdsForAttributeValue(input.toString());
    }
  }
}
