/*
 * Gives BaseDal the Action table, so clearTable empties pending actions.
 */
package com.prilavik.one.storage;

public class ActionDal extends BaseDal {
    @Override
    protected String getTableName() {
        return "Action";
    }
}
