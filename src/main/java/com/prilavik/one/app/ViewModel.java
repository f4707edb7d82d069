/*
 * Holds one view model instance as ordered named data fields, a separate map of string meta
 * values, and named actions, all built from JSON definitions by the nested ViewModelFactory.
 * Fields are found by dotted paths in resolveField, which walks into child view models stored as
 * the values of Custom-type fields and can create missing fields and children on the way. The
 * prefixes $meta, $one and $root send a lookup to the root model's meta values, to the attached
 * OneData, or to the root model's fields. resolveBindings uses the same lookup to replace {key}
 * placeholders in text with field values. The factory parses definitions once per app identifier
 * and caches them for later createInstance calls.
 */
package com.prilavik.one.app;

import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.trackers.models.OneData;
import com.prilavik.one.trackers.models.OneDataExtKt;
import com.prilavik.one.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewModel implements Cloneable {

    /**
     * Non-greedy, so "{a} and {b}" yields the keys "a" and "b" rather than one key spanning both.
     */
    private static final Pattern BINDING_PATTERN = Pattern.compile("\\{(.*?)\\}");
    /**
     * Matches the literal token with or without its surrounding braces; callers lower-case the key
     * before matching.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("\\{?\\$sitxtoken\\}?");
    /**
     * Removes every brace and everything from the first pipe to the end, so "{user.name|upper}"
     * becomes "user.name". A pipe with nothing after it is kept.
     */
    private static final Pattern CLEAN_PATTERN = Pattern.compile("[}{]|\\|.+$");
    private boolean modified;
    protected String name;
    protected CloudApplication cloudApplication;
    private OneData oneData;
    /**
     * Only values is initialised here; fields gets its LinkedHashMap in the constructor. The
     * values map holds entries written by setFieldValue, and $meta lookups read it on the root
     * model.
     */
    private Map<String, AppDataField> fields, values = new HashMap<String, AppDataField>();
    /**
     * Actions keyed by name, filled by ViewModelFactory.bindActions and read by getAction.
     */
    private Map<String, MethodDescriptor> actions;


    protected ViewModel(String viewModelName, CloudApplication cloudApplication) {

        this.name = viewModelName;
        this.cloudApplication = cloudApplication;
        fields = new LinkedHashMap<String, AppDataField>();
        actions = new LinkedHashMap<String, MethodDescriptor>();

    }

    /**
     * Extract all *binding keys* from a text.
     *
     * @param text the text to search in
     * @return list of extracted keys
     */
    private static ArrayList<String> extractBindingKeys(String text) {
        // Null or empty text yields an empty list. Keys keep any pipe suffix, and the same key is
        // listed once per occurrence.
        ArrayList<String> foundBindings = new ArrayList<String>();

        if (text != null && !text.isEmpty()) {
            try {
                Matcher bindingKeyMatcher = BINDING_PATTERN.matcher(text);
                while (bindingKeyMatcher.find()) {
                    foundBindings.add(bindingKeyMatcher.group(1));
                }
            } catch (Exception ex) {
                AppLogger.info(ex.getMessage(), ex);
            }
        }

        return foundBindings;
    }

    private Object toJsonValue(Object value) {
        // A nested view model is serialised recursively through its own toJson.
        if (value != null && value instanceof ViewModel) {
            value = ((ViewModel) value).toJson();
        }

        // JSONObject.NULL keeps a null-valued key present in the output; a plain null would drop
        // the key.
        return value == null ? JSONObject.NULL : value;
    }

    private String resolveBinding(String key) {
        // Token placeholders always resolve to an empty string
        if (TOKEN_PATTERN.matcher(key.toLowerCase(Locale.US)).matches()) {
            return "";
        }

        // getField strips the braces and the pipe suffix, so "price|currency" looks up the field
        // "price" while the full key still drives the transformation below.
        AppDataField field = getField(key);
        Object fieldValue = field == null ? null : field.getValue();

        if (fieldValue == null) {
            return "";
        }

        String value;
        // Fields flagged nullable hold an ArrayList here and render as a JSON array string, such
        // as [1,2].
        if (field.isNullable()) {
            value = new JSONArray((ArrayList<Object>) fieldValue).toString();
        } else {
            value = fieldValue.toString();
            // Check for any transformation tags
            if (key.contains("|")) {
                // Receives the whole key including the pipe part, together with the raw string
                // value and the field's type.
                value = StringUtils.translateFieldToText(key, value, field.getFieldType());
            }
        }
        return value;
    }

    private ViewModel getRootViewModel() {
        // The root model is whatever the owning application returns, so a cloudApplication must be
        // set.
        return cloudApplication.getViewModel();
    }

    public void setOneData(OneData data) {
        oneData = data;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Iteration follows the LinkedHashMap order, which is the order the fields were added.
            for (Map.Entry<String, AppDataField> fieldEntry : fields.entrySet()) {
                AppDataField field = fieldEntry.getValue();
                String fieldName = fieldEntry.getKey();
                Object fieldValue = field.getValue();

                if (field.isNullable()) {
                    JSONArray fieldArray = new JSONArray();
                    if (fieldValue != null) {
                        // Each list element goes through toJsonValue, so null elements become JSON
                        // null and view models become nested objects.
                        for (Object value : (ArrayList<Object>) fieldValue) {
                            fieldArray.put(toJsonValue(value));
                        }
                    }
                    json.put(fieldName, fieldArray);
                } else {
                    json.put(fieldName, toJsonValue(fieldValue));
                }
            }
        } catch (JSONException ex) {
            AppLogger.info(ex.getMessage(), ex);
            // A failure partway through discards the fields already written and returns an empty
            // object.
            return new JSONObject();
        }

        return json;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, so oneData and the actions map are still shared with the
        // original until they are replaced.
        ViewModel copy = (ViewModel) super.clone();
        // Clearing the application lets setCloudApplication attach a new one, because that method
        // refuses when one is already set.
        copy.cloudApplication = null;
        copy.fields = new LinkedHashMap<String, AppDataField>();
        for (Map.Entry<String, AppDataField> field : fields.entrySet()) {
            // Each data field is cloned, so setting values on the copy leaves the original's
            // fields untouched.
            copy.fields.put(field.getKey(), (AppDataField) field.getValue().clone());
        }
        // This is a new map, but it holds the same AppDataField objects, so changing a meta value
        // through one model is seen by the other.
        copy.values = new HashMap<String, AppDataField>(values.size());
        for (Map.Entry<String, AppDataField> field : values.entrySet()) {
            copy.values.put(field.getKey(), field.getValue());
        }
        return copy;
    }

    public void setFieldValue(String key, String value) {
        // An existing entry is reused; otherwise a stand-alone field named by the key and owned by
        // this model is created. The put below also covers the new entry.
        AppDataField field = values.containsKey(key) ? values.get(key) : AppDataField.BandAidAppDataField.createBandAid(key, this);
        field.setValue(value);
        values.put(key, field);
    }

    AppDataField addField(String fieldName) {
        // Replaces any field already stored under the same name.
        AppDataField band_aid = AppDataField.BandAidAppDataField.createBandAid(fieldName, this);
        fields.put(fieldName, band_aid);
        return band_aid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewModel viewModel = (ViewModel) o;

        // Compares the modified flag, name and the three maps; oneData and cloudApplication play
        // no part in equality.
        return modified == viewModel.modified &&
                (name != null ? name.equals(viewModel.name) : viewModel.name == null) &&
                (fields != null ? fields.equals(viewModel.fields) : viewModel.fields == null) &&
                (actions != null ? actions.equals(viewModel.actions) : viewModel.actions == null) &&
                (values != null ? values.equals(viewModel.values) : viewModel.values == null);
    }

    public ViewModel createChildViewModel(String viewModelName) {
        // Returns null when the factory has no definition for the name.
        ViewModelFactory factory = cloudApplication.getViewModelFactory();
        return factory.createInstance(viewModelName, cloudApplication);
    }

    public MethodDescriptor getAction(String name) {
        return actions.get(name);
    }

    @Override
    public int hashCode() {
        // Uses the same members as equals, so equal models hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (fields != null ? fields.hashCode() : 0);
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (modified ? 1 : 0);
        return result;
    }

    public String getAppName() {
        return cloudApplication.getId();
    }

    public int getAppVersionCode() {
        return cloudApplication.getEngineVersion();
    }

    public AppDataField getField(String member) {
        return getField(member, false);
    }

    /**
     * Searches for a field by its member path. Paths are separated by dots, like
     * <pre>cars.volvo.model</pre>
     * where every field but the last should be of a custom ViewModel type.
     *
     * @param member field to look up
     * @param wrapMember whether missing fields and child view models should be created
     * @return Value of found field. Returns `null` if not found.
     */
    public AppDataField getField(String member, boolean wrapMember) {
        // Passing from_getter as false means wrapping only happens when the member starts with
        // "!".
        return resolveField(member, wrapMember, false);
    }

    protected AppDataField resolveField(String member, boolean wrapMember, boolean from_getter) {

        // Null or empty member names are rejected with an error log.
        if (!StringUtils.isNotEmpty(member)) {
            // No member
            AppLogger.error("Tried to get a view model field without specifying a field name.");
            return null;
        }

        AppDataField toRet = null;

        try {
            // Clean the member name
            member = CLEAN_PATTERN.matcher(member).replaceAll("");
            // Determine if we should wrap the field or not.
            if (!from_getter && member.startsWith("!")) {
                from_getter = true;
                member = member.substring(1);
            }
            // Split into the first path part and the rest
            String[] specifier = member.split("\\.", 2);
            // Check if there's a child reference
            if (specifier.length > 1) {
                // The prefixes are only checked when a dot follows, so a bare "$meta" is looked up
                // as an ordinary field.
                switch (specifier[0]) {
                    case "$meta":
                        // Meta values are kept on the root view model
                        return getRootViewModel().values.get(specifier[1]);
                    case "$one":
                        if (oneData == null) {
                            return null;
                        }
                        // A new field is built on each call and is not stored. Its name is the
                        // full cleaned path, such as "$one.user.id", and its value is read from
                        // oneData at the path after the prefix.
                        toRet = AppDataField.BandAidAppDataField.createBandAid(member, this);
                        toRet.setValue(OneDataExtKt.getValueByPath(oneData, specifier[1]));
                        return toRet;
                    case "$root":
                        // Restarts the lookup of the remaining path on the root model with the
                        // same flags.
                        return getRootViewModel().resolveField(specifier[1], wrapMember, from_getter);
                }
                // Look up the parent field, which should hold a ViewModel instance
                toRet = resolveField(specifier[0], wrapMember, from_getter);
                // Check if the field was found or not
                if (toRet == null) {
                    AppLogger.warn(String.format("Couldn't find field \"%s\" in Viewmodel %s", member, name));
                    return null;
                } else if (toRet.getFieldType() != FieldType.Custom) {
                    // A child was specified on a field which wasn't a custom ViewModel, so we return the field itself
                    // while logging an information message.
                    AppLogger.info("ViewModel property of type " + toRet.getTypeName() + " can't have properties.");
                    if (from_getter) {
                        toRet = toRet.wrap();
                    }
                    return toRet;
                }
                // We know for sure that this is a custom type field, which should return a ViewModel instance
                Object value = toRet.getValue();
                ViewModel child = (ViewModel) value;
                // A Custom field whose value is still null has no child yet. It is created and
                // stored only when wrapMember is set; otherwise the lookup ends with null.
                if (child == null) {
                    // The child view model hasn't been created yet.
                    if (wrapMember) {
                        value = createChildViewModel(toRet.getTypeName());
                        toRet.setValue(value);
                        child = (ViewModel) value;
                    } else {
                        return null;
                    }
                }
                // Get the sub-member from this viewmodel
                return child.resolveField(specifier[1], wrapMember, from_getter);
            } else {
                // Dealing with a simple field
                if (fields.containsKey(member)) {
                    toRet = fields.get(member);
                } else {
                    // Search didn't return anything, but we might want an empty one anyway
                    if (wrapMember) {
                        // A new field is added only for simple names. Dotted paths get their
                        // parent segments created through the recursion above.
                        toRet = addField(member);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are logged rather than thrown. The field found before the failure, if any, is
            // still returned.
            AppLogger.error("Error while trying to retrieve " + member + " for ViewModel " + this.name, ex);
        }

        // This wrap is reached only for simple names and for lookups ending after an error; the
        // other branches return earlier.
        if (from_getter && toRet != null) {
            toRet = toRet.wrap();
        }
        return toRet;
    }

    public Object getValue(String member) {
        AppDataField toRet = getField(member);
        // Null means either no such field or a field with no value.
        return toRet == null ? null : toRet.getValue();
    }

    public boolean isModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public OneData getOneData() {
        return oneData;
    }

    public void updateFrom(ViewModel oldModel) {
        // Values are copied only from a model marked as modified.
        if (oldModel == null || !oldModel.isModified()) {
            // If there's no old model or the specified old model wasn't modified,
            // we have nothing to retrieve values from
            return;
        }
        try {
            for (AppDataField currentDataField : fields.values()) {
                // Fields are matched by name. A field missing from the old model keeps its current
                // value.
                AppDataField oldDataField = oldModel.getField(currentDataField.getName());
                if (oldDataField == null) {
                    continue;
                }
                currentDataField.setValue(oldDataField.getValue());
            }
            // The flag is set even when no field matched. If an exception occurs, the values
            // already copied stay and the flag is left as it was.
            setModified(true);
        } catch (Exception ex) {
            AppLogger.info("Error while trying to updated ViewModel from old cards", ex);
        }
    }

    /**
     * Searches the text for keys like: `{firstName}`, `{myCard.lastName}` etc
     * Replaces all found instances with their corresponding field values.
     * Target fields are looked up on this `ViewModel` instance.
     *
     * @param text text to search in
     * @return new version of text with resolved bindings.
     */
    public String resolveBindings(String text) {
        if (text == null) {
            return null;
        }
        // Keys come back in the order they appear. A repeated key is harmless, because the first
        // replace already removed all of its occurrences.
        ArrayList<String> keys = extractBindingKeys(text);
        String resolved = text;
        try {
            for (String key : keys) {
                String value = resolveBinding(key);
                // Rebuilding the exact "{key}" text means keys with a pipe suffix are replaced as
                // a whole.
                resolved = resolved.replace("{" + key + "}", value);
            }
        } catch (Exception ex) {
            // On error the text resolved so far is returned, with later placeholders left in
            // place.
            AppLogger.info("Error while trying to resolve bindings. Binding Text: \"" + text + "\" - Error: " + ex.getMessage(), ex);
        }
        return resolved;
    }

    public void setCloudApplication(CloudApplication cloudApplication) {
        // The application can be set only once; later calls are logged and ignored.
        if (this.cloudApplication != null) {
            AppLogger.info("Cannot set CloudApplication. This AppViewModel instance already has one.");
        } else {
            this.cloudApplication = cloudApplication;
        }
    }

    public boolean fillField(String path, Object value) {
        // With wrapping on, missing fields and missing child view models along the path are
        // created first, so filling "a.b" can build the child behind "a".
        AppDataField field = getField(path, true);
        if (field != null) {
            field.setValue(value);
            return true;
        }
        // Reached only when the lookup yields null, such as for an empty path or a $meta key not
        // present.
        AppLogger.error(String.format("%s could not be found in Model %s and thus was not filled with a value.", path, name));
        return false;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public static class ViewModelFactory {

        /**
         * Weak keys allow an entry to be dropped once nothing else holds the identifier string.
         * The next getInstance call then parses the definitions again.
         */
        private static WeakHashMap<String, ViewModelFactory> cache = new WeakHashMap<String, ViewModelFactory>();

        /**
         * Definitions keyed by view model name, shared by every instance this factory creates.
         */
        private Map<String, ViewModelDefinition> definitions;

        private ViewModelFactory(JSONArray modelArray) {
            definitions = new HashMap<>();
            try {
                for (int i = 0; i < modelArray.length(); i++) {
                    JSONObject definition = modelArray.getJSONObject(i);
                    parseDefinition(definition);
                }
            } catch (JSONException ex) {
                // Parsing stops at the first bad definition; definitions parsed before it are
                // kept.
                AppLogger.info("Error thrown while parsing ViewModel JSON data: " + ex.getMessage(), ex);
            }
        }

        private void bindActions(ViewModel instance, ActionDefinition[] actionDefinitions) {
            for (ActionDefinition definition : actionDefinitions) {
                MethodDescriptor action = new MethodDescriptor(definition, instance);
                // Each action is bound to the new instance. A later definition with the same name
                // replaces an earlier one.
                instance.actions.put(definition.name, action);
            }
        }

        private void bindFields(ViewModel instance, DataFieldDefinition[] fieldDefinitions) {
            for (DataFieldDefinition fieldDefinition : fieldDefinitions) {
                // Creates the field from the definition's name, type and list flag. The
                // definition's Value is not passed here.
                AppDataField field = new AppDataField(fieldDefinition.name, fieldDefinition.type, fieldDefinition.isList, instance);
                instance.fields.put(fieldDefinition.name, field);
            }
        }

        private ActionDefinition[] parseActions(JSONArray actionArray) throws JSONException {
            ActionDefinition[] actionDefinitions = new ActionDefinition[actionArray.length()];
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject json = actionArray.getJSONObject(i);
                ActionDefinition actionDefinition = new ActionDefinition();
                // Name is required, and a missing Name throws. A missing ServiceName gives an
                // empty string.
                actionDefinition.name = json.getString("Name");
                actionDefinition.serviceName = json.optString("ServiceName");
                ActionParameter[] parameters = parseParameters(json.optJSONArray("Parameters"));
                if (parameters == null) {
                    // DataParameters is read only when Parameters is absent. If both are absent,
                    // the action keeps null parameters after the error log.
                    parameters = parseParameters(json.optJSONArray("DataParameters"));
                    if (parameters == null) {
                        AppLogger.error("Missing parameters for action " + actionDefinition.name);
                    }
                }
                actionDefinition.parameters = parameters;
                actionDefinitions[i] = actionDefinition;
            }
            return actionDefinitions;
        }

        public static synchronized ViewModelFactory getInstance(String appIdentifier, JSONArray viewModelArray) {
            // On a cache hit, viewModelArray is ignored, so the first definitions seen for an
            // identifier win.
            ViewModelFactory toRet = cache.get(appIdentifier);
            if (toRet == null) {
                // getInstance is already synchronized on the class, and this block takes the same
                // lock again.
                synchronized (ViewModelFactory.class) {
                    toRet = cache.get(appIdentifier);
                    if (toRet == null) {
                        toRet = new ViewModelFactory(viewModelArray);
                        cache.put(appIdentifier, toRet);
                    }
                }
            }
            return toRet;
        }

        private DataFieldDefinition[] parseDataFields(JSONArray dataFieldArray) throws JSONException {
            DataFieldDefinition[] fields = new DataFieldDefinition[dataFieldArray.length()];
            for (int i = 0; i < dataFieldArray.length(); i++) {
                JSONObject referenceObject = dataFieldArray.getJSONObject(i);
                DataFieldDefinition field = new DataFieldDefinition();
                // Name, IsList and Type are required and throw when missing. Value is optional and
                // is null when absent.
                field.name = referenceObject.getString("Name");
                field.isList = referenceObject.getBoolean("IsList");
                field.type = referenceObject.getString("Type");
                field.value = referenceObject.opt("Value");
                fields[i] = field;
            }
            return fields;
        }

        private ActionParameter[] parseParameters(JSONArray parameterArray) throws JSONException {
            ActionParameter[] parameters = null;
            // A missing array gives null rather than an empty array; parseActions relies on this
            // to fall back to DataParameters.
            if (parameterArray != null) {
                parameters = new ActionParameter[parameterArray.length()];
                for (int i = 0; i < parameterArray.length(); i++) {
                    JSONObject json = parameterArray.getJSONObject(i);
                    ActionParameter param = new ActionParameter();
                    // Direction, Mapping and Name are all required for each parameter.
                    param.direction = json.getInt("Direction");
                    param.mapping = json.getString("Mapping");
                    param.name = json.getString("Name");
                    parameters[i] = param;
                }
            }
            return parameters;
        }

        private void parseDefinition(JSONObject definition) throws JSONException {
            String name = definition.getString("Name");
            ViewModelDefinition defObject = new ViewModelDefinition();
            defObject.dataFields = parseDataFields(definition.getJSONArray("DataFields"));
            defObject.actions = parseActions(definition.getJSONArray("Actions"));
            // A later definition with the same Name replaces the earlier one.
            definitions.put(name, defObject);
        }

        public ViewModel createInstance(String viewModelName, CloudApplication cloudApplication) {
            if (!definitions.containsKey(viewModelName)) {
                AppLogger.warn(String.format("Factory.createNewInstance - No ViewModel definition found for \"%s\"", viewModelName));
                // Unknown names give null, which createChildViewModel passes on to its caller.
                return null;
            }
            ViewModel toRet = new ViewModel(viewModelName, cloudApplication);
            ViewModelDefinition definition = definitions.get(viewModelName);
            // Each call builds a new instance with new fields and actions; only the definitions
            // are shared.
            bindFields(toRet, definition.dataFields);
            bindActions(toRet, definition.actions);
            return toRet;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ViewModelFactory.class != o.getClass()) return false;

            ViewModelFactory that = (ViewModelFactory) o;

            // Two factories are equal when their parsed definitions are equal.
            return definitions != null ? definitions.equals(that.definitions) : that.definitions == null;
        }

        @Override
        public int hashCode() {
            return definitions != null ? definitions.hashCode() : 0;
        }

        public static class ActionDefinition {
            String name;
            String serviceName;
            ActionParameter[] parameters;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || ActionDefinition.class != o.getClass()) return false;

                ActionDefinition that = (ActionDefinition) o;

                return (name != null ? name.equals(that.name) : that.name == null) &&
                        (serviceName != null ? serviceName.equals(that.serviceName) : that.serviceName == null) &&
                        Arrays.equals(parameters, that.parameters);

            }

            @Override
            public int hashCode() {
                int result = name != null ? name.hashCode() : 0;
                result = 31 * result + (serviceName != null ? serviceName.hashCode() : 0);
                result = 31 * result + Arrays.hashCode(parameters);
                return result;
            }
        }

        public static class ActionParameter {
            String name;
            int direction;
            String mapping;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || ActionParameter.class != o.getClass()) return false;

                ActionParameter that = (ActionParameter) o;

                return direction == that.direction &&
                        (name != null ? name.equals(that.name) : that.name == null) &&
                        (mapping != null ? mapping.equals(that.mapping) : that.mapping == null);
            }

            @Override
            public int hashCode() {
                int result = name != null ? name.hashCode() : 0;
                result = 31 * result + direction;
                result = 31 * result + (mapping != null ? mapping.hashCode() : 0);
                return result;
            }
        }

        static class DataFieldDefinition {
            String name;
            boolean isList;
            String type;
            Object value;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || DataFieldDefinition.class != o.getClass()) return false;

                DataFieldDefinition that = (DataFieldDefinition) o;

                // The optional Value is left out, so definitions that differ only in Value are
                // equal.
                return isList == that.isList &&
                        (name != null ? name.equals(that.name) : that.name == null) &&
                        (type != null ? type.equals(that.type) : that.type == null);
            }

            @Override
            public int hashCode() {
                int result = name != null ? name.hashCode() : 0;
                result = 31 * result + (isList ? 1 : 0);
                result = 31 * result + (type != null ? type.hashCode() : 0);
                return result;
            }
        }

        static class ViewModelDefinition {

            DataFieldDefinition[] dataFields;
            ActionDefinition[] actions;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || ViewModelDefinition.class != o.getClass()) return false;

                ViewModelDefinition that = (ViewModelDefinition) o;

                // Compares the field and action arrays element by element, in order.
                return Arrays.equals(dataFields, that.dataFields) && Arrays.equals(actions, that.actions);
            }

            @Override
            public int hashCode() {
                int result = Arrays.hashCode(dataFields);
                result = 31 * result + Arrays.hashCode(actions);
                return result;
            }
        }

    }

}
