/*
 * Enum of the two facility kinds, Store and Warehouse, with ordinals 0 and 1.
 */
package cl.telsarel.mobile.models;

public enum FacilityType {
    Store,
    Warehouse
}
