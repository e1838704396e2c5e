/*
 * Compile-time app settings; SPLASH_TIME is the splash delay in milliseconds handed to
 * Handler.postDelayed.
 */
package cl.telsarel.mobile;

public class Config {
    public static final String ADMIN_PANEL_URL= "http://unity.store.example/ecommerce";
    public static final int SPLASH_TIME=1000;
    public static final boolean ENABLE_DECIMAL_ROUNDING=true;
    public static final boolean ENABLE_RTL_MODE=false;
}
