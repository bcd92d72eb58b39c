package de.braretix.onx.searchnew.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ToSolrFacetVisitor {
}
