package unnamed;

/**
 * Each callback receives raw coordinates plus the same point as a Coordinate.
 */
public interface PointerListener {
   void onDragged(int x, int y, Coordinate point);

   void onPressed(int x, int y, Coordinate point);

   void onReleased(int x, int y, Coordinate point);
}
