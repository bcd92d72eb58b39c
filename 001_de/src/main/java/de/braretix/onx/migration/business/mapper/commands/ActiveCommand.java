package de.braretix.onx.migration.business.mapper.commands;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ActiveCommand {
}
