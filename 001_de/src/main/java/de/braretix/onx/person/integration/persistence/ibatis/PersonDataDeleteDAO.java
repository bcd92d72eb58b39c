package de.braretix.onx.person.integration.persistence.ibatis;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PersonDataDeleteDAO {
}
