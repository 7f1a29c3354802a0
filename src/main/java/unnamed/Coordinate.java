/*
 * Holds an integer x and y pair, set once by the constructor.
 */
package unnamed;

public class Coordinate{
	private int posX;
	private int posY;

	public Coordinate(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
}
