/*
 * Describes one named, typed field with a current value. The constructor maps a type name such as
 * "Int32?" to a FieldType and a default value, and callers then read and write the value through
 * the getters and setValue. wrap() returns a view that forwards calls to the same field, so a
 * write through either object is seen by both, and booleans read through the view come back
 * inverted. BandAidAppDataField builds fields of the "bandaid" type and, unless muted, logs a
 * warning when it does.
 */
package com.prilavik.one.app;

import java.util.Locale;

import com.prilavik.one.logging.AppLogger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a field of a ViewModel.
 * Base for defined fields.
 */
public class AppDataField implements Cloneable {
    private String name;
    private String typeName;
    private FieldType fieldType;
    private boolean nullable;
    /**
     * Stays null unless applyTypeName sets a default: 0.0 for single/double, 0 for the integer and
     * decimal names, and false for boolean.
     */
    private Object value;

    private void applyTypeName(String typeName) {
        this.typeName = typeName;

        // Lowercasing with a fixed locale and dropping every "?" makes "Int32?" and "int32" both
        // become "int32", which maps to FieldType.Int with value 0. The "?" suffix therefore has
        // no effect on nullability; that comes only from the constructor argument.
        String typeNameMadeEasy = typeName.toLowerCase(Locale.US).replace("?", "");

        switch (typeNameMadeEasy) {
            case "single":
            case "double": {
                this.fieldType = FieldType.Double;
                this.fieldType.setNullable(true);
                this.value = 0.0;
                break;
            }
            case "uint16":
            case "int16":
            case "uint32":
            case "int32": {
                this.fieldType = FieldType.Int;
                this.fieldType.setNullable(true);
                this.value = 0;
                break;
            }
            case "int64":
            case "uint64": {
                this.fieldType = FieldType.Long;
                this.fieldType.setNullable(true);
                this.value = 0;
                break;
            }
            case "decimal": {
                this.fieldType = FieldType.Decimal;
                this.fieldType.setNullable(true);
                this.value = 0;
                break;
            }
            // Byte types get no default value, and the constructor also forces them to be
            // non-nullable.
            case "sbyte":
            case "byte": {
                this.fieldType = FieldType.Byte;
                break;
            }
            case "bandaid": {
                this.fieldType = FieldType.BandAid;
                break;
            }
            case "guid":
            case "char":
            case "string": {
                this.fieldType = FieldType.Text;
                break;
            }
            case "datetimeoffset":
            case "datetime": {
                this.fieldType = FieldType.DateTime;
                break;
            }
            case "boolean": {
                this.fieldType = FieldType.Boolean;
                this.value = false;
                break;
            }
            // Any name not listed, including an empty string after stripping, becomes Custom with
            // a null value.
            default: {
                this.fieldType = FieldType.Custom;
            }
        }
    }

    public String getName() {
        return name;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getTypeName() {
        return typeName;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers all five fields, and hashCode below combines the same five, so equal
        // fields always hash the same.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppDataField that = (AppDataField) o;

        if (nullable != that.nullable) return false;
        if (fieldType != that.fieldType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (typeName != null ? !typeName.equals(that.typeName) : that.typeName != null)
            return false;
        //noinspection RedundantIfStatement
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * The wrapper holds this instance itself, so later setValue calls on either object change the
     * same stored value.
     */
    public AppDataField wrap() {
        return new AppDataFieldWrapper(this);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (nullable ? 1 : 0);
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        result = 31 * result + (fieldType != null ? fieldType.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The field is written as a one-key JSON object and the outer braces are cut off, so name
        // "age" with value 5 gives "age":5, and a null value gives "age":null.
        JSONObject j = new JSONObject();
        try {
            j.put(name, value == null ? JSONObject.NULL : value);
            String json = j.toString();
            return json.substring(1, json.length() - 1);
        } catch (JSONException e) {
            AppLogger.error(String.format("Error while trying to create a String for AppDataField \"%s\".", name), e);
            return super.toString();
        }
    }

    private AppDataField() {
        // used by AppDataFieldWrapper
    }

    AppDataField(String name, String typeName, boolean nullable, ViewModel viewModel) {
        this.name = name;

        // When typeName is null, applyTypeName is skipped, so fieldType and value both stay null
        // and the nullable argument is kept unchanged.
        if (typeName != null) {
            applyTypeName(typeName);
        }

        // This check runs after applyTypeName, so a Byte field is never nullable whatever the
        // caller passes.
        this.nullable = fieldType != FieldType.Byte && nullable;
    }

    private static class AppDataFieldWrapper extends AppDataField {
        /**
         * The wrapper's own inherited fields stay at their defaults, so every accessor must
         * forward to this delegate.
         */
        private AppDataField delegate;

        AppDataFieldWrapper(AppDataField wrappedDataField) {
            this.delegate = wrappedDataField;
        }

        @Override
        public String getName() {
            return delegate.getName();
        }

        @Override
        public FieldType getFieldType() {
            return delegate.getFieldType();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone() copies only the delegate reference, so the delegate is cloned as well;
            // this keeps the copy from sharing state with the original.
            AppDataFieldWrapper cloned = (AppDataFieldWrapper) super.clone();
            cloned.delegate = (AppDataField) delegate.clone();

            return cloned;
        }

        @Override
        public String getTypeName() {
            return delegate.getTypeName();
        }

        @Override
        public Object getValue() {
            Object delegateValue = delegate.getValue();

            // Boolean fields read inverted: a stored true returns false, while a stored false,
            // null or any non-Boolean value returns true.
            if (delegate.getFieldType() == FieldType.Boolean) {
                return !(delegateValue instanceof Boolean) || !((boolean)delegateValue);
            } else {
                return delegate.getValue();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because of the class check, a wrapper never equals its unwrapped delegate, even
            // though both have the same hashCode.
            if (o == null || getClass() != o.getClass()) return false;

            AppDataFieldWrapper that = (AppDataFieldWrapper) o;

            return (delegate != null ? delegate.equals(that.delegate) : that.delegate == null);
        }

        @Override
        public boolean isNullable() {
            return delegate.isNullable();
        }

        @Override
        public int hashCode() {
            return delegate != null ? delegate.hashCode() : 0;
        }

        @Override
        public void setValue(Object value) {
            // Writes pass through uninverted, so setValue(true) followed by getValue() on a
            // boolean field returns false.
            delegate.setValue(value);
        }

        @Override
        public String toString() {
            return delegate.toString();
        }
    }

    static class BandAidAppDataField extends AppDataField {
        private BandAidAppDataField(String name, ViewModel viewModel) {
            // A band-aid field is created non-nullable with the "bandaid" type, so it gets
            // FieldType.BandAid and a null value.
            super(name, "bandaid", false, viewModel);
        }

        public static AppDataField createBandAid(String name, ViewModel viewModel) {
            return createBandAidLogged(name, viewModel, false);
        }

        public static AppDataField createBandAidLogged(String name, ViewModel viewModel, boolean loggingMuted) {
            AppDataField bandAid = new BandAidAppDataField(name, viewModel);

            // Passing loggingMuted as true skips the warning; createBandAid always passes false,
            // so it always logs.
            if (!loggingMuted) {
                AppLogger.warn("Created a band-aid for field '" + name + "'.");
            }

            return bandAid;
        }
    }
}
