/*
 * Holds a rectangle as x, y, width and height in one four-slot array, along with a label, a kind
 * and an alpha value.
 */
package unnamed;

public abstract class Bounds {
	public int[] values = new int[ 4 ];
	public String label;
	public int kind;
	
	public int alpha = 255;
	
	public Bounds() {
		reset();
	}
	
	public void release() {
		values = null;
		label = null;
	}
	
	/**
	 * Zeroes the rectangle and restores alpha to 255; label and kind keep their values.
	 */
	public void reset() {
		values[ 0 ] = 0;
		values[ 1 ] = 0;
		values[ 2 ] = 0;
		values[ 3 ] = 0;
		
		alpha = 255;
	}
	
	public int getX() {
		return values[ 0 ];
	}
	
	public int getY() {
		return values[ 1 ];
	}
	
	public int getWidth() {
		return values[ 2 ];
	}
	
	public int getHeight() {
		return values[ 3 ];
	}
	
	/**
	 * Returns the live array, so writes through it change this object's bounds.
	 */
	public int[] getValues() {
		return values;
	}
	
	public int getKind(){
		return kind;
	}
	
	public void setBounds( int x, int y, int width, int height ) {
		values[0] = x;
		values[1] = y;
		values[2] = width;
		values[3] = height;
	}
	
}
