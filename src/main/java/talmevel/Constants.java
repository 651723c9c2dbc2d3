/*
 * Holds the build identifier that the command-line startup banner prints.
 */
package talmevel;

public class Constants {
    public static final String VERSION = "11-11-07_0";
}
