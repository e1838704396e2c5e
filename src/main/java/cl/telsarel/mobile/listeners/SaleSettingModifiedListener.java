/*
 * Single-method callback through which modified SaleSettings are passed on.
 */
package cl.telsarel.mobile.listeners;

import cl.telsarel.mobile.models.SaleSettings;

public interface SaleSettingModifiedListener {
    void onModified(SaleSettings settings);
}
