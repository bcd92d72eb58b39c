/*
 * CSS processor that compiles LESS. Its base class chooses between two processors: the node-based
 * lessc processor is preferred, and the less4j processor is the fallback. JucoWroManagerFactory
 * registers it as a post processor under ALIAS.
 */
package de.braretix.web.design;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.isdc.wro.extensions.processor.css.Less4jProcessor;
import ro.isdc.wro.extensions.processor.css.NodeLessCssProcessor;
import ro.isdc.wro.extensions.processor.js.AbstractNodeWithFallbackProcessor;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.SupportedResourceType;
import ro.isdc.wro.model.resource.processor.ResourcePreProcessor;

@SupportedResourceType(ResourceType.CSS)
public class LessWithLess4jFallbackProcessor extends AbstractNodeWithFallbackProcessor {
  
  /**
   * The key used in JucoWroManagerFactory's post-processor map, where wro configuration can refer
   * to this processor.
   */
  public static final String ALIAS = "lesscLess4j";
  private static final Logger LOG = LoggerFactory.getLogger(LessWithLess4jFallbackProcessor.class);
  
  public LessWithLess4jFallbackProcessor() {
    super();
  }

  @Override
  protected ResourcePreProcessor createNodeProcessor() {
    return new NodeLessCssProcessor();
  }
  
  @Override
  protected ResourcePreProcessor createFallbackProcessor() {
    // This is logged whenever a fallback processor is created, which marks that lessc is not being
    // used.
    LOG.info("using less4j, as lessc is not available");
    return new Less4jProcessor();
  }
}
