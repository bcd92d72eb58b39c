package de.braretix.onx.common.deletion.persistence.ibatis;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBDeleteAction {
}
