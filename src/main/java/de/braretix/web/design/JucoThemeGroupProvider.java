/*
 * wro4j model transformer that adds one CSS group for the default theme, named "theme-" followed
 * by the theme's id. The group holds the shared theme mixins LESS file and then a "theme:<id>"
 * resource, in that order. ThemeUriLocator resolves that resource. JucoWroManagerFactory registers
 * this transformer, so every model it builds gets the group.
 */
package de.braretix.web.design;

import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.shared.model.Theme;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ro.isdc.wro.model.WroModel;
import ro.isdc.wro.model.group.Group;
import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.util.Transformer;

@ParametersAreNonnullByDefault
@Service("themeGroupProvider")
public class JucoThemeGroupProvider implements Transformer<WroModel> {
  
  private final ThemeReadDataService _themeReadService;
  
  @Autowired
  public JucoThemeGroupProvider(final ThemeReadDataService themeDataService) {
    super();
    _themeReadService = themeDataService;
  }
  
  @Override
  public WroModel transform(final WroModel input) {
    final Theme defaultTheme = _themeReadService.getDefaultTheme();
    // With a default theme id of 7, the group is "theme-7" and its second resource is "theme:7",
    // which ThemeUriLocator parses back into theme id 7.
    final Group themeGroup = new Group("theme-" + defaultTheme.getId().getId());
    input.addGroup(themeGroup);
    // The mixins are added before the theme resource, so they come first in the group's output.
    themeGroup.addResource(Resource.create("classpath:static/less/juco/mixins/theme.less", ResourceType.CSS));
    themeGroup.addResource(Resource.create("theme:" + defaultTheme.getId().getId(), ResourceType.CSS));
    return input;
  }
  
}
