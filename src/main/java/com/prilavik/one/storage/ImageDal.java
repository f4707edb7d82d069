/*
 * Gives BaseDal the Image table, so clearTable can empty it.
 */
package com.prilavik.one.storage;

public class ImageDal extends BaseDal {
    @Override
    protected String getTableName() {
        return "Image";
    }
}
