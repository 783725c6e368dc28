/*
 * Declares one lookup that turns an integer position into a string.
 */
package tw.ixmenix.happybirthday;

public interface TextLookup {
	public String resolve(int position);
}
