package de.braretix.onx.common.integration.persistence.ibatis;

// SKELETON: written from the build's missing types; complete it from its callers.
public class IbatisStatementBuilder {
}
