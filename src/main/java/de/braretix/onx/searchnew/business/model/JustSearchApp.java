package de.braretix.onx.searchnew.business.model;

/**
 * The apps whose documents share the Solr index, stored in the field "just_app_id".
 */
public enum JustSearchApp {

  /**
   * Each constant marks the app a document belongs to in the shared index.
   */
  CONNECT,

  PEOPLE,

  NEWS,

  CHAT,

  DRIVE,

  WIKI
}
