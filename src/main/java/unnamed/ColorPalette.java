/*
 * Holds a shared public two-entry array of int color values.
 */
package unnamed;

public class ColorPalette {

  public static final int[] colors = { 0x00ff0000, 0x0000ff00 };
}
