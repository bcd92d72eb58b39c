/*
 * wro4j group extractor with a custom URL scheme: a group URL is the group name, a dot and the
 * lower-case resource type. For example, group "theme-5" as CSS becomes "theme-5.css", and the
 * minimize flag is ignored. When reading a request, it cuts the group name at the first double
 * underscore.
 */
package de.braretix.web.design;

import javax.servlet.http.HttpServletRequest;

import ro.isdc.wro.model.group.DefaultGroupExtractor;
import ro.isdc.wro.model.resource.ResourceType;

public class JucoGroupExtracor extends DefaultGroupExtractor {
  
  @Override
  public String encodeGroupUrl(final String groupName, final ResourceType resourceType, final boolean minimize) {
    return String.format("%s.%s", groupName, resourceType.name().toLowerCase());
  }
  
  
  @Override
  public String getGroupName(final HttpServletRequest request) {
    final String groupname = super.getGroupName(request);
    if (groupname != null) {
      // For example, "main__1a2b" becomes "main"; a null name, or one without a double underscore,
      // is returned unchanged.
      if (groupname.contains("__")) {
        final String servletpath = groupname.substring(0, groupname.indexOf("__"));
        return servletpath;
      }
    }
    return groupname;
  }
  
}
