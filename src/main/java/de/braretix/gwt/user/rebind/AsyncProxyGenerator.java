/*
 * Writes, at GWT compile time, a proxy class for an interface marked with AsyncProxy.ConcreteType.
 * generate validates the interface, emits three state fields, then the private call helper from
 * writeCall, then one forwarding method per interface method from writeMethod. Each forwarding
 * method wraps its call in a command and passes it to call, which either runs it on the loaded
 * instance or queues it and starts loading.
 */
package de.braretix.gwt.user.rebind;

import com.google.gwt.core.ext.Generator;
import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.core.ext.typeinfo.JPrimitiveType;
import com.google.gwt.user.rebind.ClassSourceFileComposerFactory;
import com.google.gwt.user.rebind.SourceWriter;

import de.braretix.gwt.user.client.AsyncProxy;

import java.io.PrintWriter;

/**
 * Generates the proxy of an {@link AsyncProxy} interface (GWT.create): the proxy loads the
 * {@link AsyncProxy.ConcreteType} in its own split point on the first call, queues the calls until
 * it is loaded and then forwards every call to it. Only void methods can be proxied this way.
 */
public class AsyncProxyGenerator extends Generator {

    /**
     * The proxy name is the interface's simple name with dots replaced by underscores, plus this
     * suffix; a nested type Outer.Inner becomes Outer_Inner_AsyncProxyImpl.
     */
    private static final String PROXY_SUFFIX = "_AsyncProxyImpl";

    @Override
    public String generate(final TreeLogger logger, final GeneratorContext context, final String typeName)
            throws UnableToCompleteException {
        final JClassType type = context.getTypeOracle().findType(typeName);
        if (type == null || type.isInterface() == null) {
            logger.log(TreeLogger.ERROR, typeName + " is not an interface");
            throw new UnableToCompleteException();
        }
        final AsyncProxy.ConcreteType concreteType = type.getAnnotation(AsyncProxy.ConcreteType.class);
        if (concreteType == null) {
            logger.log(TreeLogger.ERROR, typeName + " needs the annotation @AsyncProxy.ConcreteType");
            throw new UnableToCompleteException();
        }
        // The canonical name is used in the generated source, so a nested concrete class appears
        // in dotted source form.
        final String concreteName = concreteType.value().getCanonicalName();
        final String packageName = type.getPackage().getName();
        final String proxyName = type.getName().replace('.', '_') + PROXY_SUFFIX;
        // tryCreate gives null when this class was already generated in this compilation; the name
        // is still returned, so every GWT.create of the interface shares one proxy class.
        final PrintWriter printWriter = context.tryCreate(logger, packageName, proxyName);
        if (printWriter != null) {
            final ClassSourceFileComposerFactory factory = new ClassSourceFileComposerFactory(packageName, proxyName);
            factory.addImplementedInterface(type.getQualifiedSourceName());
            final SourceWriter w = factory.createSourceWriter(context, printWriter);
            // _instance stays null until the split point is loaded, _loading stops a second
            // runAsync while one is in flight, and _pending keeps the queued calls in order.
            w.println("private " + concreteName + " _instance = null;");
            w.println("private boolean _loading = false;");
            w.println("private final java.util.List<com.google.gwt.core.client.Scheduler.ScheduledCommand> _pending"
                    + " = new java.util.ArrayList<com.google.gwt.core.client.Scheduler.ScheduledCommand>();");
            w.println();
            writeCall(w, concreteName, type.getQualifiedSourceName());
            // Inherited interface methods are included; a single method that fails the check in
            // writeMethod stops the whole generation.
            for (final JMethod method : type.getOverridableMethods()) {
                writeMethod(logger, w, method);
            }
            w.commit(logger);
        }
        // The returned name must match the class created above; the default package gives the bare
        // name.
        return packageName.isEmpty() ? proxyName : packageName + "." + proxyName;
    }

    /**
     * call(command): runs the command at once when the concrete type is loaded, else queues it and
     * loads the concrete type (a failed load is reported and tried again on the next call).
     */
    private static void writeCall(final SourceWriter w, final String concreteName, final String proxyType) {
        w.println("private void call(final com.google.gwt.core.client.Scheduler.ScheduledCommand command) {");
        w.indent();
        w.println("if (_instance != null) {");
        w.indentln("command.execute();");
        w.indentln("return;");
        w.println("}");
        w.println("_pending.add(command);");
        w.println("if (_loading) {");
        w.indentln("return;");
        w.println("}");
        w.println("_loading = true;");
        w.println("com.google.gwt.core.client.GWT.runAsync(" + proxyType + ".class, new com.google.gwt.core.client.RunAsyncCallback() {");
        w.indent();
        w.println("public void onSuccess() {");
        w.indent();
        w.println("_instance = com.google.gwt.core.client.GWT.create(" + concreteName + ".class);");
        w.println("_loading = false;");
        // The queue is copied and cleared before the commands run. Because _instance is already
        // set, a command that calls the proxy again runs that call at once instead of changing the
        // list being iterated.
        w.println("final java.util.List<com.google.gwt.core.client.Scheduler.ScheduledCommand> pending"
                + " = new java.util.ArrayList<com.google.gwt.core.client.Scheduler.ScheduledCommand>(_pending);");
        w.println("_pending.clear();");
        w.println("for (final com.google.gwt.core.client.Scheduler.ScheduledCommand c : pending) {");
        w.indentln("c.execute();");
        w.println("}");
        w.outdent();
        w.println("}");
        w.println("public void onFailure(final Throwable reason) {");
        w.indent();
        // On a failed load the queued calls are dropped without running; resetting _loading lets
        // the next call start a new load.
        w.println("_loading = false;");
        w.println("_pending.clear();");
        w.println("com.google.gwt.core.client.GWT.reportUncaughtException(reason);");
        w.outdent();
        w.println("}");
        w.outdent();
        w.println("});");
        w.outdent();
        w.println("}");
    }

    private static void writeMethod(final TreeLogger logger, final SourceWriter w, final JMethod method)
            throws UnableToCompleteException {
        // A queued call cannot hand back a value to its caller, and type parameters are not
        // written into the generated signature.
        if (method.getReturnType() != JPrimitiveType.VOID || method.getTypeParameters().length > 0) {
            logger.log(TreeLogger.ERROR, "Async proxy methods must return void and have no type parameters: "
                    + method.getEnclosingType().getQualifiedSourceName() + "." + method.getName());
            throw new UnableToCompleteException();
        }
        final JParameter[] parameters = method.getParameters();
        final StringBuilder signature = new StringBuilder();
        final StringBuilder arguments = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                signature.append(", ");
                arguments.append(", ");
            }
            // Parameters are named arg0, arg1 and so on and declared final so that the anonymous
            // command can capture them. For example, foo(String s, int n) becomes "public void
            // foo(final java.lang.String arg0, final int arg1)" and forwards "_instance.foo(arg0,
            // arg1)".
            signature.append("final ").append(parameters[i].getType().getParameterizedQualifiedSourceName()).append(" arg").append(i);
            arguments.append("arg").append(i);
        }
        w.println();
        w.println("public void " + method.getName() + "(" + signature + ") {");
        w.indent();
        w.println("call(new com.google.gwt.core.client.Scheduler.ScheduledCommand() {");
        w.indent();
        w.println("public void execute() {");
        // _instance is set whenever this runs, because call executes commands only after the load
        // has succeeded.
        w.indentln("_instance." + method.getName() + "(" + arguments + ");");
        w.println("}");
        w.outdent();
        w.println("});");
        w.outdent();
        w.println("}");
    }
}
