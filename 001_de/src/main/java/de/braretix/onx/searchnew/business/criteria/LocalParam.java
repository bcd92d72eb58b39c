package de.braretix.onx.searchnew.business.criteria;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LocalParam {
}
