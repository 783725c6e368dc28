/*
 * The one marker style TitlePageIndicator draws: a bar under the current title.
 */
package tw.ixmenix.happybirthday;

/**
 * TitlePageIndicator 標示目前頁面的樣式
 */
public enum TitleStyle {
	Underline
}
