package de.braretix.onx.common.business.configfile.boolexpr;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface EvalContext {
}
