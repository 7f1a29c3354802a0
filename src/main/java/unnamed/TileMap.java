/*
 * Holds a tile sequence read from a stream and hands it out one ElementCell at a time. load must
 * run before reset or nextSprite, because both index into tiles. nextSprite builds a new cell from
 * the tile at index, places it at startPos and advances index, wrapping to 0 at the end. reset
 * rewinds to the first tile, takes one sprite and sets state 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TileMap {
   private byte state;
   public byte[] tiles;
   public final int[] startPos;
   private int index;
   private ElementCell currentSprite;
   private final int[] leftPos;
   private final int[] rightPos;

   public void update() {
   }

   public void paint(Graphics g) {
   }

   /**
    * Reads width, then height, then width*height bytes, column by column. With height 3, byte (i,
    * j) lands at i*3+j. Each byte is stored after mapping through MainGame.toVariant.
    */
   public void load(DataInputStream dis) throws IOException {
      short width = dis.readShort();
      short height = dis.readShort();
      this.tiles = new byte[width * height];

      for(int i = 0; i < width; ++i) {
         for(int j = 0; j < height; ++j) {
            this.tiles[i * height + j] = dis.readByte();
            this.tiles[i * height + j] = MainGame.toVariant(this.tiles[i * height + j]);
         }
      }

   }

   public ElementCell nextSprite() {
      this.currentSprite = new ElementCell();
      this.currentSprite.resetVariant(this.tiles[this.index]);
      this.currentSprite.setPosition(this.startPos[0], this.startPos[1]);
      ++this.index;
      // With three tiles, successive calls use tiles 0, 1, 2, 0 and so on.
      if(this.index == this.tiles.length) {
         this.index = 0;
      }

      return this.currentSprite;
   }

   public void reset() {
      this.index = 0;
      this.nextSprite();
      this.state = 4;
   }

   public TileMap() {
      this.startPos = new int[]{35, 440};
      this.state = 1;
      this.leftPos = new int[]{7, 417};
      this.rightPos = new int[]{278, 417};
   }
}
