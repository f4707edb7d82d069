/*
 * Kinds of field value that parsing and serialization switch on.
 */
package com.prilavik.one.app

enum class FieldType {
    Int, Double, Long, Decimal, Boolean, Text, Password, DateTime, Phone, Email, Custom, Byte, BandAid, NOTHING;

    var isNullable = false
}
