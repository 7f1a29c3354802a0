/*
 * Draws a full-screen frame from a loaded image set and overlays a second image at a fixed offset,
 * with a timed state that briefly shows an alternate frame. load must run before paint, since
 * paint reads frames and background, and reset puts the scene into its plain drawing state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundScene{

	private String[] imageNames = {
		"beijing1"
	};
	private String backgroundName = "caodi1";
	/**
	 * x and y of the overlay image, drawn with a top-left anchor.
	 */
	private int[] positions = { 0, 375};
	private Image background;
	public Image[] frames;
	public int frameIndex;
	public int altFrame;

	private byte	state;
	private int		timer;	

	private final int[] thresholds = {
		20000, 50000, 80000
	};
	
	public void release() {
		GameUtil.releaseImages( frames );
		frames = null;
		imageNames = null;
		background = null;
		positions = null;
	}
	
	public void load() {
		frames = ImageManager.getImages( imageNames );
		background = ImageManager.getImage( backgroundName );
	}
	
	public void reset() {
		// The scene ends in state 4, where paint draws the current frame and update does nothing.
		state = 1;
		
		frameIndex	= 0;
		altFrame	= 0;
		timer		= 0;
		
		state = 4;
	}
	
	public void update( long delta ) {
		switch( state ) {
		case 9:
			timer += delta;
			if( timer > 2000 ) {
				state		= 4;
			}
			break;
		}
	}
	
	public void paint(Graphics g){
		switch( state ) {
		case 4:
			g.drawImage( frames[ frameIndex ], 0, 0, Graphics.LEFT | Graphics.TOP );
			
			g.drawImage( background, positions[0], positions[1], Graphics.LEFT | Graphics.TOP );
			break;
		case 9:
			// For the first 1000 ms of state 9 the alternate frame shows, then the regular one; at
			// timer 0 nothing is drawn.
			if( timer > 1000 ) {
				g.drawImage( frames[ frameIndex ], 0, 0, Graphics.LEFT | Graphics.TOP );
				g.drawImage( background, positions[0], positions[1], Graphics.LEFT | Graphics.TOP );
			} else if( timer > 0 ) {
				g.drawImage( frames[ altFrame ],0, 0, Graphics.LEFT | Graphics.TOP );
				g.drawImage( background, positions[0], positions[1], Graphics.LEFT | Graphics.TOP );
			}
			break;
		}
		
	}
}
