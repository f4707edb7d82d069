/*
 * Exposes a JSONObject as a ViewModel whose fields are read by dotted paths. resolveField finds
 * the value with resolvePath, turns JSON arrays into lists with wrapArray, can flip a boolean, and
 * packs the result into an AppDataField bound to this model. Objects found inside arrays become
 * child JsonViewModels that share the same application.
 */
package com.prilavik.one.app;

import java.util.ArrayList;
import java.util.List;

import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.utils.JsonExtensionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonViewModel extends ViewModel {
    private JSONObject json;

    JsonViewModel(String name, CloudApplication app, JSONObject json) {
        super(name, app);
        this.json = json;
    }

    /**
     * Object items become JsonViewModels named by the path, and other items are kept as they are.
     * An index whose get throws is logged and skipped, so the list can be shorter than the array.
     */
    private Object wrapArray(String path, JSONArray jsonArray) {
        final List<Object> results = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final Object item = jsonArray.get(i);
                if (item instanceof JSONObject) results.add(new JsonViewModel(path, cloudApplication, (JSONObject) item));
                else results.add(item);
            } catch (JSONException e) {
                AppLogger.info("JSONArray seems corrupted. Array: " + jsonArray + ", count: " + i, e);
            }
        }
        return results;
    }

    /**
     * Recurses one dotted segment at a time, and a null json means start at this model's root. Any
     * exception, or a segment that is not an object, is logged and gives null.
     */
    private Object resolvePath(final String path, JSONObject json, final boolean createIfNotExist) {
        if (json == null) json = this.json;
        String p = null;
        try {
            // Braces are removed and a pipe with everything after it is cut, so
            // "{user.name|upper}" becomes "user.name".
            p = path.replaceAll("[}{]|\\|.+$", "");
            final String[] parts = p.split("\\.", 2);
            if (p.contains(".")) {
                Object o = JsonExtensionsKt.optNullable(json, parts[0]);
                if (o instanceof JSONObject) return resolvePath(parts[1], (JSONObject) o, createIfNotExist);
                else if (o == null && createIfNotExist) {
                    // With createIfNotExist, a missing intermediate key gets an empty JSONObject
                    // and the walk continues into it. The last key is only read, never added.
                    json.put(parts[0], (o = (parts.length > 1 ? new JSONObject() : null)));
                    return parts.length > 1 ? resolvePath(parts[1], (JSONObject) o, true) : o;
                } else AppLogger.info(String.format("\"%s\" cannot have any further children (Requested \"%s\")", parts[0], parts[1]));
                return null;
            } else
                return JsonExtensionsKt.optNullable(json, p);
        } catch (final Exception e) {
            AppLogger.info("Error while trying to retrieve " + path + " for ViewModel " + getName(), e);
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The JSON is copied by reparsing its text, so the clone gets its own tree to change.
        final JsonViewModel clone = (JsonViewModel) super.clone();
        try {
            clone.json = new JSONObject(json.toString());
        } catch (JSONException ignored) { }
        return clone;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Equality needs the exact class and depends only on the wrapped JSON, not on the name or
        // application. hashCode uses the same field.
        if (o == null || JsonViewModel.class != o.getClass()) return false;
        final JsonViewModel that = (JsonViewModel) o;
        return json != null ? json.equals(that.json) : that.json == null;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (json != null ? json.hashCode() : 0);
        return result;
    }

    @Override
    public AppDataField getField(final String fieldName) {
        return getField(fieldName, false);
    }

    @Override
    public AppDataField getField(final String fieldName, final boolean create) {
        return resolveField(fieldName, create, false);
    }

    @Override
    protected AppDataField resolveField(final String fieldName, final boolean create, final boolean invert) {
        String type = null;
        boolean isArray = false;
        Object value = resolvePath(fieldName, null, create);
        if (value instanceof JSONArray){
            value = wrapArray(fieldName, (JSONArray) value);
            isArray = true;
        }
        // Only a boolean is inverted, so true becomes false, and only then is the type set to
        // "boolean". Every other field gets a null type.
        if (invert && value instanceof Boolean) {
            value = !((Boolean) value);
            type = "boolean";
        }

        final AppDataField field = new AppDataField(fieldName, type, isArray, this);
        field.setValue(value);
        return field;
    }
}
