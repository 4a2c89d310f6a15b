// Stand-in for the platform's system properties; no sales code is set.
package android.os;

public class SemSystemProperties {
    public static String getSalesCode() {
        return "";
    }
}
