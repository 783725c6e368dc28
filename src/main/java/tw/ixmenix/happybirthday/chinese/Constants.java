/*
 * Declares an empty final class with no fields or methods.
 */
package tw.ixmenix.happybirthday.chinese;

public final class Constants {
}
