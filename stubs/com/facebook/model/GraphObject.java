/*
 * Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphObject (the SDK is not here).
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's GraphObject also has getProperty, setProperty, asMap and more.
 */
public interface GraphObject {
    JSONObject getInnerJSONObject();
}
