/*
 * Builds, at compile time, the Java source of a class that extends AbstractDynamicI18n and
 * implements the requested interface, and returns its qualified name for deferred binding.
 * generate checks the type, derives the class name, writes a constructor that hands the dictionary
 * name to the superclass, then lets writeMethod emit one override per interface method. Each
 * override calls getString or getMessage with the method name as key and a default text. A single
 * method that does not return String, or that declares type parameters, stops the whole generation
 * with UnableToCompleteException.
 */
package de.braretix.gwt.i18n.dynamic.rebind;

import com.google.gwt.core.ext.Generator;
import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.user.rebind.ClassSourceFileComposerFactory;
import com.google.gwt.user.rebind.SourceWriter;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.propeye.property.Properties;

import java.io.PrintWriter;

import javax.annotation.Nonnull;

/**
 * Generates the client implementation of a dynamic i18n interface (GWT.create): a subclass of
 * {@link AbstractDynamicI18n} whose text methods read the entry named after the method from the host
 * page dictionary of the interface, with the {@link Properties.DefaultValue} as fallback; methods with
 * parameters fill them into the text.
 */
public class DynamicI18nGenerator extends Generator {

    private static final String IMPL_SUFFIX = "_DynamicI18nImpl";

    @Override
    public String generate(final TreeLogger logger, final GeneratorContext context, final String typeName)
            throws UnableToCompleteException {
        final JClassType type = context.getTypeOracle().findType(typeName);
        if (type == null || type.isInterface() == null) {
            logger.log(TreeLogger.ERROR, typeName + " is not an interface");
            throw new UnableToCompleteException();
        }
        final String packageName = type.getPackage().getName();
        // Nested interfaces get dots replaced, so Outer.Inner in package p becomes
        // p.Outer_Inner_DynamicI18nImpl; the simple name keeps generated classes of different
        // nested types apart.
        final String implName = type.getName().replace('.', '_') + IMPL_SUFFIX;
        // tryCreate returns null when this compilation already holds the type, so the source is
        // written only once while the name is still returned below.
        final PrintWriter printWriter = context.tryCreate(logger, packageName, implName);
        if (printWriter != null) {
            final ClassSourceFileComposerFactory factory = new ClassSourceFileComposerFactory(packageName, implName);
            factory.setSuperclass(AbstractDynamicI18n.class.getCanonicalName());
            factory.addImplementedInterface(type.getQualifiedSourceName());
            final SourceWriter w = factory.createSourceWriter(context, printWriter);
            w.println("public " + implName + "() {");
            w.indentln("super(\"" + escape(getDictionaryName(type)) + "\");");
            w.println("}");
            // This includes methods inherited from superinterfaces; all must satisfy writeMethod's
            // checks, or no class is committed.
            for (final JMethod method : type.getOverridableMethods()) {
                writeMethod(logger, w, method);
            }
            w.commit(logger);
        }
        // A type in the default package has an empty package name, so the bare class name is
        // returned without a leading dot.
        return packageName.isEmpty() ? implName : packageName + "." + implName;
    }

    /**
     * Same rule as GWTDynamicI18nUtils.getDictonaryNameFromClass on the server.
     */
    @Nonnull
    private static String getDictionaryName(@Nonnull final JClassType type) {
        final DynamicI18n.DynamicI18nDictionaryName annotation = type.getAnnotation(DynamicI18n.DynamicI18nDictionaryName.class);
        return annotation != null ? annotation.value() : type.getSimpleSourceName();
    }

    private static void writeMethod(final TreeLogger logger, final SourceWriter w, final JMethod method)
            throws UnableToCompleteException {
        // The return type is compared by qualified source name, "java.lang.String"; generic
        // methods are refused because the written signature declares no type parameters.
        if (!String.class.getCanonicalName().equals(method.getReturnType().getQualifiedSourceName())
                || method.getTypeParameters().length > 0) {
            logger.log(TreeLogger.ERROR, "Dynamic i18n methods must return String and have no type parameters: "
                    + method.getEnclosingType().getQualifiedSourceName() + "." + method.getName());
            throw new UnableToCompleteException();
        }
        final Properties.DefaultValue defaultValue = method.getAnnotation(Properties.DefaultValue.class);
        // Without a DefaultValue annotation the method name itself is the fallback text, so save()
        // shows "save" when no dictionary holds it.
        final String defaultText = defaultValue != null ? defaultValue.value() : method.getName();
        final JParameter[] parameters = method.getParameters();
        final StringBuilder signature = new StringBuilder();
        final StringBuilder arguments = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                signature.append(", ");
            }
            // Parameters are renamed arg0, arg1, ...; the parallel arguments text ", arg0, arg1"
            // is appended after the default text, feeding getMessage's varargs in declaration
            // order.
            signature.append("final ").append(parameters[i].getType().getParameterizedQualifiedSourceName()).append(" arg").append(i);
            arguments.append(", arg").append(i);
        }
        w.println();
        w.println("@Override");
        w.println("public java.lang.String " + method.getName() + "(" + signature + ") {");
        // Only parameterless methods use getString, so their texts are never run through
        // placeholder formatting; quotes and braces appear as written.
        if (parameters.length == 0) {
            w.indentln("return getString(\"" + method.getName() + "\", \"" + escape(defaultText) + "\");");
        } else {
            w.indentln("return getMessage(\"" + method.getName() + "\", \"" + escape(defaultText) + "\"" + arguments + ");");
        }
        w.println("}");
    }
}
