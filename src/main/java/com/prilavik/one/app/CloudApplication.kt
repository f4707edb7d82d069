/*
 * Builds an application model from a JSON description and fills view-model fields from JSON data.
 * The constructor reads the application's scalar properties and its screens. The companion's
 * initialize must then run to set initialScreen, viewModel and viewModelFactory, since these
 * lateinit properties stay unset until it succeeds. After that, parseFieldValue and its list
 * readers turn JSON values into typed field values, and they recurse through readModel for nested
 * custom types. applyField and applyOutputParams are the public ways in, the latter copying Out,
 * Ref and Return results of a MethodCall back into the view model.
 */
package com.prilavik.one.app

import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.OneError
import com.prilavik.one.app.ViewModel.ViewModelFactory
import com.prilavik.one.logging.AppLogger
import java.math.BigDecimal
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// a cloud application parsed from JSON, with its screens and view model
@Suppress("TooManyFunctions")
open class CloudApplication protected constructor(json: JSONObject, id: String?) {

    companion object AppFactory {

        // parse the JSON for a new application. This function creates the instance and analyzes the JSON
        fun create(json: JSONObject, id: String?): CloudApplication? {
            // The instance comes from the protected constructor, and no id is passed on, so
            // initialize takes the initial screen name from the "InitialScreen" key.
            val instance = CloudApplication(json, id)
            return initialize(instance, json)
        }

        /**
         * Finishes construction in three steps: it resolves the initial screen, builds the factory
         * from the view-model JSON array, and creates the root view model for that screen; it
         * returns null and logs if either lookup fails, leaving the lateinit properties unset.
         */
        fun <T : CloudApplication> initialize(
            app: T,
            json: JSONObject,
            id: String? = null,
            legacy: Boolean = false
        ): T? {
            val screens = app.screens
            // A non-null id is used as the initial screen's name; otherwise a missing or null
            // "InitialScreen" gives "", which only matches a screen literally named "".
            val initialScreenName = id ?: (if (json.isNull("InitialScreen")) "" else json.getString("InitialScreen"))
            val initialScreenFound = screens[initialScreenName]
            if (initialScreenFound == null) {
                AppLogger.logInfo("Initial screen could not be found.\nJSON: $json")
                return null
            }
            app.initialScreen = initialScreenFound
            // Only a legacy call for an engine version below 4 reads "ViewModel"; e.g. legacy with
            // engineVersion 3 reads "ViewModel", and engineVersion 4 reads "ViewModels".
            val viewModelKey = if (legacy && app.engineVersion < 4) "ViewModel" else "ViewModels"
            val viewModelsJson = json.getJSONArray(viewModelKey)
            val viewModelFactory = ViewModelFactory.getInstance(app.id, viewModelsJson)
            val viewModel = viewModelFactory.createInstance(initialScreenFound.viewModelName, app)
            if (viewModel == null) {
                AppLogger.logInfo("Could not create view model from JSON.\nJSON: $json")
                return null
            }
            app.viewModel = viewModel
            app.viewModelFactory = viewModelFactory
            return app
        }
    }

    // parse the screens list
    private fun parseScreens(screenList: JSONArray): MutableMap<String, AppScreen> {
        // LinkedHashMap keeps screens in JSON order; a later screen with the same name replaces
        // the earlier value but keeps the earlier position.
        val screens = LinkedHashMap<String, AppScreen>()
        val size = screenList.length()
        for (i in 0 until size) {
            // A malformed entry is logged to both loggers and skipped, so one bad screen does not
            // stop the rest from loading; a null from AppScreen.parse is skipped without logging.
            try {
                val screenJson = screenList.getJSONObject(i)
                val newScreen = AppScreen.parse(screenJson, engineVersion)
                if (newScreen != null) {
                    screens[newScreen.name] = newScreen
                }
            } catch (e: JSONException) {
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, "Unable to parse app screen.")
                AppLogger.logInfo("Unable to parse app screen.", e)
            }
        }
        return screens
    }

    /**
     * Writes one JSON value into a field, creating the field on the model when none is given;
     * isNullable picks the shape, a single value when false and a JSON array when true.
     */
    @Suppress("ComplexMethod")
    private fun parseFieldValue(
        field: AppDataField?,
        json: JSONObject,
        name: String,
        currentModel: ViewModel,
    ) {
        val foundField = field ?: currentModel.addField(name)
        if (!foundField.isNullable) {
            // opt returns null only for an absent key, so an absent key clears the field, while an
            // explicit JSON null goes on to the per-type defaults below.
            if (json.opt(name) == null) {
                foundField.value = null
                return
            }
            val value = when (foundField.fieldType) {
                FieldType.Int -> json.optInt(name)
                FieldType.Byte -> if (json.isNull(name)) null else json.getString(name)
                FieldType.Long -> json.optLong(name, 0L)
                // A null becomes "0", so the field holds BigDecimal zero; a value such as "12.50"
                // keeps its scale of two.
                FieldType.Decimal -> BigDecimal(if (json.isNull(name)) "0" else json.getString(name))
                FieldType.Boolean -> json.optBoolean(name)
                FieldType.Double -> json.optDouble(name, 0.0)
                FieldType.DateTime -> if (json.isNull(name)) null else json.getString(name)
                // The text is encoded with the platform default charset and then decoded as UTF-8,
                // and null becomes an empty string.
                FieldType.Text, FieldType.Phone, FieldType.Email, FieldType.Password ->
                    String((if (json.isNull(name)) "" else json.getString(name)).toByteArray(), Charset.forName("UTF-8"))
                // A JSON object becomes a child view model of the custom type; if readModel cannot
                // build one, the raw object is wrapped in a JsonViewModel, and a value that is not
                // an object gives null.
                FieldType.Custom -> {
                    val innerJson = json.optJSONObject(name)
                    if (innerJson == null) {
                        null
                    } else {
                        val customTypeName = foundField.typeName!!
                        val newModel = readModel(innerJson, currentModel, customTypeName)
                        if (newModel == null) {
                            JsonViewModel(customTypeName, this, innerJson)
                        } else {
                            newModel
                        }
                    }
                }
                // BandAid keeps the raw org.json value as it is, including JSONObject.NULL.
                FieldType.BandAid -> json.opt(name)
                else -> null
            }
            foundField.value = value
        } else {
            // When the value is not a JSON array the field keeps its previous value rather than
            // being cleared.
            val array = json.optJSONArray(name)
            if (array != null) {
                val value = when (foundField.fieldType) {
                    FieldType.Int -> readIntList(array)
                    // A byte array list is not read; the field is set to Unit after logging.
                    FieldType.Byte -> {
                        AppLogger.logInfo("Array of Byte Arrays not supported.")
                        Unit
                    }
                    FieldType.Long -> readLongList(array)
                    FieldType.Decimal -> readDecimalList(array)
                    FieldType.Boolean -> readBooleanList(array)
                    FieldType.Double -> readDoubleList(array)
                    FieldType.DateTime -> readStringList(array)
                    FieldType.Text, FieldType.Phone, FieldType.Email, FieldType.Password -> readUtf8StringList(array)
                    FieldType.Custom -> {
                        val customTypeName = foundField.typeName!!
                        readObjectList(array, currentModel, customTypeName)
                    }
                    else -> null
                }
                foundField.value = value
            }
        }
    }

    /**
     * For the type name "object", in any letter case, nested arrays become plain lists and other
     * items are kept raw; for any other type, objects become models and nested arrays are kept as
     * JSONArray, while numbers, strings and nulls are dropped, e.g. [{...}, [1], 5] yields two
     * items.
     */
    private fun readObjectList(
        jsonArray: JSONArray,
        currentModel: ViewModel,
        customTypeName: String
    ): MutableList<Any?> {
        val items = ArrayList<Any?>()
        for (i in 0 until jsonArray.length()) {
            if (customTypeName.equals("object", true)) {
                val nested = jsonArray.optJSONArray(i)
                if (nested != null) {
                    items.add(readRawList(nested))
                } else {
                    items.add(jsonArray.opt(i))
                }
            } else {
                var newModel: ViewModel? = null
                val customObject = jsonArray.optJSONObject(i)
                if (customObject != null) {
                    newModel = readModel(customObject, currentModel, customTypeName)
                    if (newModel == null) {
                        newModel = JsonViewModel(customTypeName, this, customObject)
                    }
                } else {
                    val fallbackArray = jsonArray.optJSONArray(i)
                    if (fallbackArray != null) {
                        items.add(fallbackArray)
                    }
                }
                if (newModel != null) {
                    items.add(newModel)
                }
            }
        }
        return items
    }

    private fun readStringList(jsonArray: JSONArray): MutableList<String> {
        val items = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.optString(i))
        }
        return items
    }

    private fun readBooleanList(jsonArray: JSONArray): MutableList<Boolean> {
        val items = ArrayList<Boolean>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.optBoolean(i))
        }
        return items
    }

    private fun readDoubleList(jsonArray: JSONArray): MutableList<Double> {
        val items = ArrayList<Double>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.optDouble(i, 0.0))
        }
        return items
    }

    private fun readIntList(jsonArray: JSONArray): MutableList<Int> {
        val items = ArrayList<Int>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.optInt(i))
        }
        return items
    }

    private fun readLongList(jsonArray: JSONArray): MutableList<Long> {
        val items = ArrayList<Long>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.optLong(i, 0L))
        }
        return items
    }

    /**
     * A JSON null item becomes zero, so [null, "1.5"] yields [0, 1.5].
     */
    private fun readDecimalList(jsonArray: JSONArray): MutableList<BigDecimal> {
        val items = ArrayList<BigDecimal>()
        for (i in 0 until jsonArray.length()) {
            items.add(BigDecimal(if (jsonArray.isNull(i)) "0" else jsonArray.getString(i)))
        }
        return items
    }

    private fun readRawList(jsonArray: JSONArray): MutableList<Any?> {
        val items = ArrayList<Any?>()
        for (i in 0 until jsonArray.length()) {
            items.add(jsonArray.opt(i))
        }
        return items
    }

    private fun readUtf8StringList(jsonArray: JSONArray): MutableList<String?> {
        val items = ArrayList<String?>()
        for (i in 0 until jsonArray.length()) {
            val value = String(jsonArray.optString(i, "").toByteArray(), Charset.forName("UTF-8"))
            items.add(value)
        }
        return items
    }

    /**
     * Returns null for an empty object, since names() is then null, and also when the parent
     * cannot create a child of the type or any field throws; in those cases any partly filled
     * model is discarded.
     */
    private fun readModel(
        customObject: JSONObject,
        currentModel: ViewModel,
        customTypeName: String?
    ): ViewModel? {
        var newModel: ViewModel? = null
        try {
            if (customObject.names() != null) {
                newModel = currentModel.createChildViewModel(customTypeName)
                newModel?.run {
                    val keys = customObject.keys()
                    while (keys.hasNext()) {
                        val keyName = keys.next()
                        // Each key is parsed through parseFieldValue, so a nested custom field
                        // recurses back into readModel.
                        val currentField = newModel.getField(keyName, true)
                        parseFieldValue(currentField, customObject, keyName, newModel)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logInfo(e.message, e)
            newModel = null
        }
        return newModel
    }

    /**
     * Public entry to parseFieldValue for callers outside this class.
     */
    fun applyField(field: AppDataField?, json: JSONObject, keyName: String, viewModel: ViewModel) =
        parseFieldValue(field, json, keyName, viewModel)

    /**
     * Returns false for null data or any exception, which is also logged and posted to the
     * MessageQueue as a OneError; it returns true when "MethodParams" is absent.
     */
    fun applyOutputParams(data: JSONObject?, message: MethodCall): Boolean {
        return try {
            if (data == null) {
                false
            } else {
                val methodParams = data.optJSONObject("MethodParams")
                if (methodParams != null) {
                    val count = methodParams.length()
                    // The loop runs once per key in the response's "MethodParams" and pairs index
                    // i with the i-th descriptor in message.methodParams.
                    for (i in 0 until count) {
                        val param = message.methodParams[i]
                        when (param.type) {
                            ParamDirection.Out, ParamDirection.Return, ParamDirection.Ref -> {
                                val paramName = param.name
                                if (paramName != null) {
                                    // The target field is looked up by description, falling back
                                    // to the name, while the value is read by name; e.g. a name of
                                    // "total" with a description of "OrderTotal" writes the
                                    // response's "total" into the OrderTotal field.
                                    val description = param.description ?: paramName
                                    if (!methodParams.isNull(paramName)) {
                                        val field: AppDataField? = viewModel.getField(description, true)
                                        parseFieldValue(field, methodParams, paramName, viewModel)
                                    }
                                }
                            }
                            else -> { }
                        }
                    }
                }
                true
            }
        } catch (e: Exception) {
            AppLogger.logInfo(e.message, e)
            MessageQueue.postError(OneError(e.message ?: "Action not successful, issues in Application Log."))
            false
        }
    }

    fun getScreen(screenName: String): AppScreen? {
        return screens[screenName]
    }

    val name: String = if (json.isNull("Name")) "" else json.getString("Name")
    private val version: String = if (json.isNull("Version")) "" else json.getString("Version")
    lateinit var initialScreen: AppScreen
        private set
    /**
     * This has to be declared before screens, because properties initialize in declaration order
     * and parseScreens reads engineVersion; a missing or null value gives 0.
     */
    val engineVersion: Int =
        (if (json.isNull("EngineVersion")) "0" else json.getString("EngineVersion")).toInt()
    protected val screens: MutableMap<String, AppScreen> = parseScreens(json.getJSONArray("Screens"))
    open lateinit var viewModel: ViewModel
        protected set
    lateinit var viewModelFactory: ViewModelFactory
        private set
    /**
     * -1 is used when "CategoryAppId" is absent or cannot be read as an int.
     */
    val categoryAppId: Int = json.optInt("CategoryAppId", -1)
    /**
     * A constructor id takes precedence over the JSON "Id".
     */
    val id: String = id ?: (if (json.isNull("Id")) "" else json.getString("Id"))
    val refreshCardStreamOnExit: Boolean = json.optBoolean("RefreshCardStreamOnExit")

    /**
     * Comparison needs the exact same runtime class, and both equals and hashCode read the
     * lateinit properties, so both objects must have passed initialize.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other?.javaClass != javaClass -> return false
        }
        val that = other as CloudApplication
        return engineVersion == that.engineVersion &&
            id == that.id &&
            categoryAppId == that.categoryAppId &&
            name == that.name &&
            version == that.version &&
            initialScreen == that.initialScreen &&
            screens == that.screens &&
            viewModelFactory == that.viewModelFactory &&
            viewModel == that.viewModel
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + initialScreen.hashCode()
        result = 31 * result + engineVersion
        result = 31 * result + screens.hashCode()
        result = 31 * result + viewModel.hashCode()
        result = 31 * result + viewModelFactory.hashCode()
        result = 31 * result + categoryAppId
        result = 31 * result + id.hashCode()
        return result
    }
}
