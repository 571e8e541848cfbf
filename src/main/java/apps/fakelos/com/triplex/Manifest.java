/*
 * Holds one custom permission name, C2D_MESSAGE, as a string constant.
 */
package apps.fakelos.com.triplex;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "apps.fakelos.com.triplex.permission.C2D_MESSAGE";
    }
}
