/*
 * An id and name area that also records the region it belongs to.
 */
package cl.telsarel.mobile.models;

public class GeoBoundary extends IdName {
    public String region;

    public String getRegion() {
        return region;
    }
}
