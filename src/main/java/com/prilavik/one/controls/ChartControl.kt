/*
 * Declares a chart control that adds nothing to ImageControl.
 */
package com.prilavik.one.controls

import org.json.JSONObject

class ChartControl(json: JSONObject, version: Int, parent: BaseComponent<*>?) : ImageControl(json, version, parent) {

}
