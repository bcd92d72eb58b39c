/*
 * Wraps JSNI so that Java code can call JavaScript functions, set and read properties, push onto
 * arrays and pass Java values typed as JavaScriptObject. The native methods run their JavaScript
 * bodies directly, and the map converters copy each entry onto a new empty object through
 * setProperty.
 */
package com.ellebex.toro.util.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Map;

/**
 * Utility class for handling JSNI javascript calls.
 */
public final class JavascriptUtil {

  public static native void execute0(JavaScriptObject fn) /*-{
    fn.call();
  }-*/;

  /**
   * Function.prototype.call uses its first argument as this, so param0 becomes the receiver rather
   * than an argument. For example, execute(fn, a, b) runs fn with this set to a and with the
   * single argument b.
   */
  public static native void execute(JavaScriptObject fn, Object param0) /*-{
    fn.call(param0);
  }-*/;

  public static native void execute(JavaScriptObject fn, Object param0, Object param1) /*-{
    fn.call(param0, param1);
  }-*/;

  public static native void execute(JavaScriptObject fn, Object param0, Object param1, Object param2) /*-{
    fn.call(param0, param1, param2);
  }-*/;

  public static native void execute(JavaScriptObject fn, Object param0, Object param1, Object param2, Object param3) /*-{
    fn.call(param0, param1, param2, param3);
  }-*/;

  public static native void setProperty(JavaScriptObject object, String propertyName, String value) /*-{
    object[propertyName] = value;
  }-*/;

  /**
   * Stores the parsed JSON value rather than the string itself. JSON.parse throws a SyntaxError if
   * value is not valid JSON.
   */
  public static native void setPropertyJSONInsecure(JavaScriptObject object, String propertyName, String value) /*-{
    object[propertyName] = JSON.parse(value);
  }-*/;

  public static native void setProperty(JavaScriptObject object, String propertyName, JavaScriptObject value) /*-{
    object[propertyName] = value;
  }-*/;

  public static native void setProperty(JavaScriptObject object, String propertyName, boolean value) /*-{
    object[propertyName] = value;
  }-*/;

  public static native String getStringProperty(JavaScriptObject object, String propertyName) /*-{
    return object[propertyName];
  }-*/;

  public static native int getIntProperty(JavaScriptObject object, String propertyName) /*-{
    return object[propertyName];
  }-*/;

  /**
   * Map keys are unique, so each entry becomes one property, and an empty map gives an empty
   * object.
   */
  public static JavaScriptObject toJSObject(final Map<String, JavaScriptObject> map) {
    final JavaScriptObject object = JavaScriptObject.createObject();
    for (final Map.Entry<String, JavaScriptObject> e : map.entrySet()) {
      setProperty(object, e.getKey(), e.getValue());
    }
    return object;
  }

  public static JavaScriptObject stringMapToJSObject(final Map<String, String> map) {
    final JavaScriptObject object = JavaScriptObject.createObject();
    for (final Map.Entry<String, String> e : map.entrySet()) {
      setProperty(object, e.getKey(), e.getValue());
    }
    return object;
  }

  /**
   * object must be a JavaScript array, or at least an object that has a push method.
   */
  public static native void pushArray(JavaScriptObject object, int param) /*-{
    object.push(param);
  }-*/;

  public static native void pushArray(JavaScriptObject object, double param) /*-{
    object.push(param);
  }-*/;

  public static native void pushArray(JavaScriptObject object, Object param) /*-{
    object.push(param);
  }-*/;

  /**
   * Returns the value unchanged, only retyped as JavaScriptObject; no wrapper object is created.
   */
  public static native JavaScriptObject toJSObject(String s) /*-{
    return s;
  }-*/;

  public static native JavaScriptObject toJSObject(int s) /*-{
    return s;
  }-*/;

  public static native JavaScriptObject toJSObject(boolean s) /*-{
    return s;
  }-*/;

}
