/*
 * Joins two strings with +, and a null operand becomes "null".
 */
package app.util;

public class StringConcat {
    public static String concat(String first, String second) {
        return first + second;
    }
}
