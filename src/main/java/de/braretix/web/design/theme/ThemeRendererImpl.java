/*
 * Renders theme stylesheets with FreeMarker and exposes theme values as LESS variables.
 * TO_LESS_VARIABLE turns each theme attribute into a LessVariable name/value pair. The render
 * methods put those pairs into a template model and process a template looked up first under
 * "templates" relative to this class on the classpath, then through JucoTemplateLoader.
 * renderTheme also adds the theme id and header widths derived from the brand logo and the
 * configuration. toGlobalAttributeMap returns only global attributes as a plain name-to-value map.
 */
package de.braretix.web.design.theme;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.design.shared.model.ThemeVariableType;
import de.braretix.onx.server.resource.JucoTemplateLoader;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ThemeRendererImpl implements ThemeRenderer {

    /**
     * Converts one theme attribute into a LessVariable named by its attribute type's variable
     * name, choosing the value by element type; a null attribute gives null. Image values become
     * url('...') around the path from ImageAttributeToStorageServerUrlVisitor, or none when unset.
     * Colour, pixel and boolean values pass through, with null turned into the empty string.
     * Example: if the visitor returns /files/logo.png, the value is url('/files/logo.png'); a
     * colour of #336699 stays #336699.
     */
    private static final Function<IThemeAttribute, LessVariable> TO_LESS_VARIABLE = new Function<IThemeAttribute, LessVariable>() {
        @Override
        public LessVariable apply(final IThemeAttribute input) {
            return input == null
                   ? null
                   : input.getAttributeType()
                          .getElementType()
                          .accept(new ThemeVariableType.ThemeElementVisitor<LessVariable>() {
                              @Override
                              public LessVariable visitImage() {
                                  final String value;
                                  if (input.getValue() == null) {
                                      // none is the CSS value for no image, so an unset image
                                      // still yields a usable declaration.
                                      value = "none";
                                  } else {
                                      final String imagePath = (String) input.getAttributeType()
                                                                    .accept((ThemeAttributeVisitor) new ImageAttributeToStorageServerUrlVisitor(
                                                                            input.getValue()));
                                      value = "url('" + imagePath + "')";
                                  }
                                  return new LessVariable(input.getAttributeType()
                                                               .getVariableName(), value);
                              }

                              @Override
                              public LessVariable visitColor() {
                                  return new LessVariable(input.getAttributeType()
                                                               .getVariableName(),
                                                          MoreObjects.firstNonNull(input.getValue(),
                                                                                   ""));
                              }

                              @Override
                              public LessVariable visitPixel() {
                                  return new LessVariable(input.getAttributeType()
                                                               .getVariableName(),
                                                          MoreObjects.firstNonNull(input.getValue(),
                                                                                   ""));
                              }

                              @Override
                              public LessVariable visitBoolean() {
                                  return new LessVariable(input.getAttributeType()
                                                               .getVariableName(),
                                                          MoreObjects.firstNonNull(input.getValue(),
                                                                                   ""));
                              }
                          });
        }
    };

    /**
     * One FreeMarker configuration shared by all render calls; it is set up in the constructor and
     * not changed afterwards.
     */
    private final Configuration _freemarkerConfiguration = new Configuration();

    private final ConfigService _configService;

    @Autowired
    public ThemeRendererImpl(final ConfigService configService) {
        _configService = configService;
        final ClassTemplateLoader classTemplateLoader = new ClassTemplateLoader(
                ThemeRendererImpl.class, "templates");
        final JucoTemplateLoader customLoader = new JucoTemplateLoader();
        // MultiTemplateLoader asks its loaders in array order, so a classpath template takes
        // precedence over one of the same name from JucoTemplateLoader.
        _freemarkerConfiguration.setTemplateLoader(
                new MultiTemplateLoader(new TemplateLoader[] { classTemplateLoader, customLoader }));
        _freemarkerConfiguration.setObjectWrapper(new DefaultObjectWrapper());
    }

    /**
     * Processes defaultTheme.ftl with the model from toThemeMap and returns the generated text.
     * Lookup and processing failures surface as IOException or TemplateException.
     */
    @Override
    @Nonnull
    public String renderTheme(final Theme theme) throws TemplateException, IOException {
        final StringWriter writer = new StringWriter();
        final Template themeTemplate = _freemarkerConfiguration.getTemplate("defaultTheme.ftl");
        themeTemplate.process(toThemeMap(theme), writer);
        return writer.toString();
    }

    /**
     * Processes the named template with every theme attribute, not only global ones. Each
     * attribute's value is a top-level entry, and the full LessVariable list is stored under
     * __globalAttributes__ so the template can iterate names and values.
     */
    @Override
    public String renderTemplateWithGlobalVariables(final Theme theme, final String templateName)
            throws TemplateException, IOException {
        final StringWriter writer = new StringWriter();
        final Template themeTemplate = _freemarkerConfiguration.getTemplate(templateName);

        final ImmutableList<LessVariable> globalVariables = FluentIterable.from(
                theme.getThemeAttributes()).transform(TO_LESS_VARIABLE).toList();

        final HashMap<String, Object> model = new HashMap<>();
        model.put("__globalAttributes__", globalVariables);
        // When two attributes share a variable name, the later value replaces the earlier one in
        // the model.
        for (final LessVariable globalVariable : globalVariables) {
            model.put(globalVariable.getName(), globalVariable.getValue());
        }
        themeTemplate.process(model, writer);
        return writer.toString();
    }

    @Nonnull
    private ImmutableMap<String, LessVariable> computeVariablesFromConfiguration(
            final Theme theme) {
        final ImmutableMap.Builder<String, LessVariable> variableBuilder = ImmutableMap.builder();
        final ThemeAttribute brandLogoAttribute = theme.getAttribute(ThemeAttributeType.BRAND_LOGO);
        final boolean hasBrandLogo = brandLogoAttribute != null
                                     && brandLogoAttribute.getValue() != null;
        final String brandLogoWidth = hasBrandLogo
                                      ? ("280px + @header-item-padding")
                                      : "0";
        variableBuilder.put("brandLogoWidth",
                            new LessVariable("brandLogoWidth", brandLogoWidth)).put(
                "calendarIconWidth", new LessVariable("calendarIconWidth",
                                                      _configService.isHeaderCalendarIconEnabled()
                                                      ?
                                                      "30px"
                                                      : "0"));
        return variableBuilder.build();
    }

    /**
     * Model for defaultTheme.ftl: the theme id, the header widths as LessVariable objects under
     * responsiveHeaderVars, and each attribute's value under its variable name. Attributes are
     * added last, so an attribute named id or responsiveHeaderVars replaces that entry.
     */
    @Nonnull
    private Map<String, Object> toThemeMap(final Theme theme) {
        final Map<String, Object> map = Maps.newHashMap();
        map.put("id", theme.getId());
        map.put("responsiveHeaderVars", computeVariablesFromConfiguration(theme));
        final FluentIterable<LessVariable> lessVariables = FluentIterable.from(
                theme.getThemeAttributes()).transform(TO_LESS_VARIABLE);
        for (final LessVariable lessVariable : lessVariables) {
            map.put(lessVariable.getName(), lessVariable.getValue());
        }
        return map;
    }

    /**
     * Keeps only attributes matching IThemeAttribute.GLOBAL_VARIABLE, drops those converted to
     * null and indexes the rest by variable name. uniqueIndex throws IllegalArgumentException when
     * two global attributes share a name. Example: global attributes primary=#fff and an unset
     * image logo give {primary=#fff, logo=none}.
     */
    @Override
    public ImmutableMap<String, String> toGlobalAttributeMap(final ITheme theme) {
        final ImmutableMap<String, LessVariable> themeVariables = FluentIterable.from(
                theme.getThemeAttributes())
                                                                                .filter(
                                                                                        IThemeAttribute.GLOBAL_VARIABLE)
                                                                                .transform(
                                                                                        TO_LESS_VARIABLE)
                                                                                .filter(
                                                                                        Objects::nonNull)
                                                                                .uniqueIndex(
                                                                                        LessVariable::getName);
        // transformValues returns a lazy view; copyOf turns it into a standalone immutable map in
        // the same order.
        return ImmutableMap.copyOf(Maps.transformValues(themeVariables, LessVariable::getValue));
    }

    /**
     * Immutable pair of a LESS variable name and its value text, both declared non-null;
     * renderTemplateWithGlobalVariables hands a list of these to templates.
     */
    public static final class LessVariable {

        private final String _name;
        private final String _value;

        public LessVariable(@Nonnull final String name, @Nonnull final String value) {
            _name = name;
            _value = value;
        }

        @Nonnull
        public String getName() {
            return _name;
        }

        @Nonnull
        public String getValue() {
            return _value;
        }

    }

}
