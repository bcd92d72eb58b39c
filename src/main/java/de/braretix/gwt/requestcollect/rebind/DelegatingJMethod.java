/*
 * Wraps another JMethod and passes each query it defines straight to it, so a subclass can
 * override only the answers it wants to change and keep all the others. The class is abstract, so
 * it is only used through subclasses, such as the anonymous one in the proxy generator that
 * renames a method. Any method a subclass does not override reports exactly what the wrapped
 * method reports, including its annotations, modifiers and parameters.
 */
package de.braretix.gwt.requestcollect.rebind;

import com.google.gwt.core.ext.typeinfo.JAnnotationMethod;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JConstructor;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.core.ext.typeinfo.JType;
import com.google.gwt.core.ext.typeinfo.JTypeParameter;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;

public abstract class DelegatingJMethod implements JMethod {
    /**
     * Wrapped method that answers every delegated call; set once in the constructor and never
     * reassigned.
     */
    private final JMethod _delegate;

    protected DelegatingJMethod(@Nonnull final JMethod delegate) {
        _delegate = delegate;
    }

    /**
     * The text is built by the delegate from its own name, so a getName override in a subclass
     * does not appear in this declaration.
     */
    @Override
    public String getReadableDeclaration(final boolean noAccess, final boolean noNative, final boolean noStatic,
                                            final boolean noFinal, final boolean noAbstract) {
        return _delegate.getReadableDeclaration( noAccess, noNative, noStatic, noFinal, noAbstract );
    }

    @Override
    public JTypeParameter[] getTypeParameters() {
        return _delegate.getTypeParameters();
    }

    @Override
    public JParameter findParameter( final String name ) {
        return _delegate.findParameter( name );
    }

    @Override
    public JType getReturnType() {
        return _delegate.getReturnType();
    }

    @Override
    public JClassType getEnclosingType() {
        return _delegate.getEnclosingType();
    }

    @Override
    public boolean isAbstract() {
        return _delegate.isAbstract();
    }

    @Override
    public boolean isFinal() {
        return _delegate.isFinal();
    }

    @Override
    public boolean isNative() {
        return _delegate.isNative();
    }

    @Override
    public boolean isStatic() {
        return _delegate.isStatic();
    }

    @Override
    public JType[] getErasedParameterTypes() {
        return _delegate.getErasedParameterTypes();
    }

    /**
     * Comes from the delegate, so a renaming subclass still gets the original method name in this
     * signature.
     */
    @Override
    public String getJsniSignature() {
        return _delegate.getJsniSignature();
    }

    @Override
    public <T extends Annotation>T getAnnotation( final Class<T> annotationClass) {
        return _delegate.getAnnotation( annotationClass );
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public JParameter[] getParameters() {
        return _delegate.getParameters();
    }

    @Override
    public JType[] getParameterTypes() {
        return _delegate.getParameterTypes();
    }

    @Override
    public String getReadableDeclaration() {
        return _delegate.getReadableDeclaration();
    }

    @Override
    public JClassType[] getThrows() {
        return _delegate.getThrows();
    }

    @Override
    public JAnnotationMethod isAnnotationMethod() {
        return _delegate.isAnnotationMethod();
    }

    @Override
    public JConstructor isConstructor() {
        return _delegate.isConstructor();
    }

    @Override
    public boolean isDefaultAccess() {
        return _delegate.isDefaultAccess();
    }

    /**
     * Returns the delegate's answer and not this wrapper, so a caller that goes through isMethod()
     * gets the unwrapped method and loses any overrides.
     */
    @Override
    public JMethod isMethod() {
        return _delegate.isMethod();
    }

    @Override
    public Annotation[] getAnnotations() {
        return _delegate.getAnnotations();
    }

    @Override
    public boolean isPrivate() {
        return _delegate.isPrivate();
    }

    @Override
    public boolean isProtected() {
        return _delegate.isProtected();
    }

    @Override
    public boolean isPublic() {
        return _delegate.isPublic();
    }

    @Override
    public boolean isVarArgs() {
        return _delegate.isVarArgs();
    }

    @Override
    public Annotation[] getDeclaredAnnotations() {
        return _delegate.getDeclaredAnnotations();
    }

    @Override
    public boolean isAnnotationPresent( final Class<? extends Annotation> annotationClass) {
        return _delegate.isAnnotationPresent( annotationClass );
    }
}
