/*
 * Carries the metadata of a server method call and serializes it to JSON. loadParams fills
 * methodParams from the view model's action for typeName, and it must run before toJson. toJson
 * then names the method baseName_typeName and reads the In and Ref parameter values from that view
 * model's fields. CloudApplication.applyOutputParams later walks the same methodParams to write
 * the results back.
 */
package com.prilavik.one.app

import com.prilavik.one.utils.StringUtils
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MethodCall {
    var appVersion: String? = null
    var languageCode: String? = null
    var appId: String? = null
    var routingId: String? = null
    var cardId: Long = 0
    var categoryApplicationId = 0
    var baseName: String? = null
    var typeName: String? = null
    var methodParams: MutableList<ParameterDescriptor> = ArrayList()
    private var isEnabled: Boolean = false

    open fun isEnabled() : Boolean {
        return this.isEnabled
    }

    open fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    /**
     * The setters from here down to setAllowEdit discard their argument.
     */
    fun setSessionId(sessionId: UUID) = Unit

    fun setPriority(priority: Int) = Unit

    fun setLabel(label: String?) = Unit

    fun setDescription(description: String?) = Unit

    fun setTooltip(tooltip: String?) = Unit

    fun setShowHeader(showHeader: Boolean) = Unit

    fun setShowFooter(showFooter: Boolean) = Unit

    fun setAllowEdit(allowEdit: Boolean) = Unit

    /**
     * Each In or Ref parameter is read from the field named by its description and is written
     * under its name; a parameter with no matching field is skipped, and JSONObject.NULL is
     * returned when none contributed.
     */
    private fun buildMethodParams(avm: ViewModel): Any {
        val params = JSONObject()
        var hasParams = false
        for (p in methodParams) {
            if (p.type != ParamDirection.In && p.type != ParamDirection.Ref) continue
            val field = avm.getField(p.description) ?: continue
            var fieldValue = field!!.value
            // A missing value in a non-nullable field gets a type default, e.g. an Int field gives
            // 0, a Boolean gives false, and Text gives JSON null.
            if (fieldValue == null) {
                if (field.isNullable) {
                    fieldValue = JSONObject.NULL
                } else {
                    fieldValue = when (field.fieldType) {
                        FieldType.Int, FieldType.Double, FieldType.Long, FieldType.Decimal -> 0
                        FieldType.Boolean -> false
                        else -> JSONObject.NULL
                    }
                }
            } else if (fieldValue is ArrayList<*>) {
                val j = JSONArray()
                for (li in (fieldValue as List<Any>?)!!) {
                    j.put(if (li is ViewModel) li.toJson() else li)
                }
                fieldValue = j
            } else if (fieldValue is ViewModel) {
                fieldValue = fieldValue!!.toJson()
            }
            params.put(p.name, fieldValue)
            hasParams = true
        }
        return if (hasParams) params else JSONObject.NULL
    }

    private fun buildMethodName(): String {
        // baseName "Orders" with typeName "Get" gives "Orders_Get".
        return "${baseName}_$typeName"
    }

    fun toJson(viewModel: ViewModel): JSONObject {
        val json = JSONObject()
        try {
            json.put("AppId", appId)
            json.put("RoutingId", routingId)
            json.put("AppVersion", if (!StringUtils.isNullOrEmpty(appVersion)) appVersion else JSONObject.NULL)
            json.put("LanguageCode", languageCode)
            json.put("CategoryApplicationId", categoryApplicationId)
            json.put("MethodName", buildMethodName())
            // CardId is sent only for positive ids, so the default of 0 omits it.
            if (cardId > 0L) {
                json.put("CardId", cardId)
            }
            json.put("MethodParams", buildMethodParams(viewModel))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    fun loadParams(avm: ViewModel) {
        methodParams = ArrayList()
        val action = avm.getAction(typeName)
        for (p in action.parameters) {
            methodParams.add(p)
        }
    }
}
