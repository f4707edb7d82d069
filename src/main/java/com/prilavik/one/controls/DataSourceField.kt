/*
 * Abstract base component that adds an optional data source name, read from "DataSource", to
 * BaseComponent and includes it in equals and hashCode on top of the inherited fields.
 */
package com.prilavik.one.controls

import com.prilavik.one.views.AppFieldLayout
import org.json.JSONObject

abstract class DataSourceField<T : AppFieldLayout<*>>(
  json: JSONObject,
  index: Int,
  parent: BaseComponent<*>?
) : BaseComponent<T>(json, index, parent) {

  val dataSource = if (json.isNull("DataSource")) null else json.getString("DataSource")

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    if (!super.equals(o)) return false
    // The cast only checks the class at run time, not T, which is enough because only dataSource
    // is read from it.
    val that = o as DataSourceField<T>?
    return if (dataSource != null) dataSource == that!!.dataSource else that!!.dataSource == null
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (dataSource?.hashCode() ?: 0)
    return result
  }
}
