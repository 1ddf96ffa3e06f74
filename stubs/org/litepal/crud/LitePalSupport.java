/*
 * Stand-in for LitePal's row base class (org.litepal.crud): save() inserts the row's fields.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    public boolean save() {
        try {
            return LitePal.table(getClass()).insert(LitePal.tableName(getClass()), null, LitePal.values(this)) != -1;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
