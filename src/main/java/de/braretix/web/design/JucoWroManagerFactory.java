/*
 * Spring-managed wro4j manager factory that wires in the project's custom parts. It registers the
 * theme and freemarker locators under their aliases and adds the LESS processor with a less4j
 * fallback as a post processor. It takes configuration from the injected wroProperties bean and
 * uses JucoGroupExtracor for group names. The model is read from /wro.xml on the classpath, and
 * the theme group transformer adds the default theme's group to it.
 */
package de.braretix.web.design;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ro.isdc.wro.manager.factory.ConfigurableWroManagerFactory;
import ro.isdc.wro.model.WroModel;
import ro.isdc.wro.model.factory.WroModelFactory;
import ro.isdc.wro.model.factory.XmlModelFactory;
import ro.isdc.wro.model.group.GroupExtractor;
import ro.isdc.wro.model.resource.locator.UriLocator;
import ro.isdc.wro.model.resource.processor.ResourcePostProcessor;
import ro.isdc.wro.util.Transformer;

@Service("wroManagerFactory")
@ParametersAreNonnullByDefault
public class JucoWroManagerFactory extends ConfigurableWroManagerFactory {
  
  private final UriLocator _themeUriLocator;
  private final UriLocator _freemarkerUriLocator;
  private final Properties _wroProperties;
  
  /**
   * A single processor instance is created here and used for every registration of this factory.
   */
  private final LessWithLess4jFallbackProcessor _lessProcessor;
  
  @Autowired
  public JucoWroManagerFactory(@Qualifier("themeLocator") final UriLocator themeUriLocator,
                               @Qualifier("freemarkerThemeLocator") final UriLocator freemarkerLocator,
                               @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties,
                               @Qualifier("themeGroupProvider") final Transformer<WroModel> themeGroupprovider) {
    super();
    _themeUriLocator = themeUriLocator;
    _freemarkerUriLocator = freemarkerLocator;
    _lessProcessor = new LessWithLess4jFallbackProcessor();
    try {
      // The properties are resolved once, at construction; any failure is wrapped in
      // IllegalStateException, which aborts creation of this bean.
      _wroProperties = wroProperties.getObject();
    } catch (final Exception e) {
      throw new IllegalStateException(e);
    }
    // Registered in the constructor so the theme group is present in any model this factory
    // produces.
    addModelTransformer(themeGroupprovider);
  }
  
  @Override
  protected void contributeLocators(final Map<String, UriLocator> map) {
    // The keys are the locators' own ALIAS constants, so "theme:…" and "freemarker:…" URIs in the
    // model reach these beans.
    map.put(ThemeUriLocator.ALIAS, _themeUriLocator);
    map.put(FreemarkerThemeUriLocator.ALIAS, _freemarkerUriLocator);
  }
  
  @Override
  protected void contributePostProcessors(final Map<String, ResourcePostProcessor> map) {
    // The superclass runs first, so the built-in post processors stay and the LESS processor is
    // added under its alias.
    super.contributePostProcessors(map);
    ((Map) map).put(LessWithLess4jFallbackProcessor.ALIAS, _lessProcessor);
  }
  
  @Override
  protected Properties newConfigProperties() {
    // Returns the same Properties object resolved in the constructor on every call.
    return _wroProperties;
  }
  
  @Override
  protected GroupExtractor newGroupExtractor() {
    return new JucoGroupExtracor();
  }
  
  @Override
  protected WroModelFactory newModelFactory() {
    return new XmlModelFactory() {
      @Override
      protected InputStream getModelResourceAsStream()
                                                      throws IOException {
        final String resourceLocation = "/wro.xml";
        // The leading slash makes the path absolute to the classpath root rather than relative to
        // this class's package.
        final InputStream stream = this.getClass().getResourceAsStream(resourceLocation);
        if (stream == null) {
          // A missing /wro.xml fails model creation with an IOException that names the location.
          throw new IOException("Invalid resource requested: " + resourceLocation);
        }
        return stream;
      }
    };
  }
}
