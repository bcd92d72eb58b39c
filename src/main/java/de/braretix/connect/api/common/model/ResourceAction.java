/*
 * Actions on a resource, each named by its constant's own name, for example "READ".
 */
package de.braretix.connect.api.common.model;

public enum ResourceAction implements Action {
  READ,
  DELETE,
  COMMENT,
  CREATE,
  LIKE,
  UNLIKE,
  EDIT;

  @Override
  public String getName() {
    return name();
  }
}
