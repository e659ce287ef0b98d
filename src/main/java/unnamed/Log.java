/*
 * Exposes static logging helpers whose bodies are empty, so every call returns at once with no
 * output, and formatByte always returns null.
 */
package unnamed;

public class Log {
    public static String formatByte(byte b) {
        return null;
    }

    public static void log(String msg) { /* no-op */ }

    public static void logPair(String name, String value) {}

    public static void logPairByte(String name, String value, byte v) {}

    public static void logByte(String name, byte value) {}

    public static void logLong(String name, long value) {}

    public static void logError(Exception e) {}
}
