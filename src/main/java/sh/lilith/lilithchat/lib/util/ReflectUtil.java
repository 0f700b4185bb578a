package sh.lilith.lilithchat.lib.util;

/** Reads what an Android version may lack, by reflection. */
public class ReflectUtil {
    /** the value of a class's public static int field, 0 when it has none */
    public static int getStaticIntField(Class<?> clazz, String name) {
        try {
            return clazz.getField(name).getInt(null);
        } catch (Exception e) {
            // Also 0 for a field that isn't static or isn't an int, so 0 can't tell a missing
            // field from one set to 0.
            return 0;
        }
    }
}
