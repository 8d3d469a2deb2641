/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package hk.com.valvator.gpshongkong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hk.com.valvator.gpshongkong.permission.C2D_MESSAGE";
    }
}
