/*
 * Wraps a sound resource that is read into an in-memory stream, and builds a media Player from it
 * only when play is first called. Static fields are shared by every instance: current names the
 * last instance played, and volume, muted and resetCount steer all playback. stopCurrent closes
 * the current player, while suspendCurrent closes it but keeps current so it can be played again
 * later.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a single sound resource. Only one player is active at a time: starting a player
 * stops the current one and closes it if it belongs to another instance.
 */
public class MidiPlayer implements PlayerListener{

	public static MidiPlayer current = null;

	public volatile Player player = null;
	private VolumeControl volumeControl;

	public static int volume = 20;
	
	public static boolean enabled = true;

	public MediaEndListener listener = null;

	public String locator;
	public ByteArrayInputStream stream;
	public String mimeType;
	public int loopCount;

	public static boolean paused = false;
	public static boolean looping = false;
	public static boolean muted = false;
	private static boolean active = false;
	/**
	 * Incremented by suspendCurrent; while it is nonzero, stopCurrent no longer rewinds a stopped
	 * player.
	 */
	public static int resetCount = 0;

	public static MidiPlayer open(String path)throws IOException
	{
		return openWithType(path, null);
	}

	public static MidiPlayer openWithType(String path, String type)throws IOException
	{
		MidiPlayer sound = new MidiPlayer();
		// A null type falls back to MIDI.
		sound.mimeType = (type == null)? "audio/midi":type;

		try{
			sound.locator = path;
			sound.stream = SaveStore.readResourceStream(path);
		}catch(Throwable e){

		}

		return sound;
	}

	private MidiPlayer(){

	}

	public void play(int loop){
		try{
			if(muted == false)
			{
				if(current != null && current.player != null)
				{
					if (current.player.getState() == Player.STARTED)
					{
						current.player.stop();
					}

					// Replaying the same instance keeps its player, so it can be restarted from 0
					// below.
					if(current != this)
					{
						current.player.close();
						current.player = null;
					}
				}

				if(player == null)
				{
					if(mimeType.equals("video/3gpp") || mimeType.equals("audio/3gpp"))
					{
						// Rewinds the byte stream before each creation, so a re-created player
						// reads the resource from its start.
						stream.reset();
						
						try{
							player = Manager.createPlayer(stream, mimeType);
						}catch(MediaException me){
							// retry with the other 3GPP content type
							if(mimeType.equals("video/3gpp"))
							{
								mimeType = "audio/3gpp";
							}else{
								mimeType = "video/3gpp";
							}
							
							stream.reset();
							player = Manager.createPlayer(stream, mimeType);
						}

						player.realize();
						player.addPlayerListener(this);
					}else{
						stream.reset();
						player = Manager.createPlayer(stream, mimeType);
						player.addPlayerListener(this);
					}
				}

				if (player != null) {
					// Prefetch and the volume lookup happen once per player; later plays of a
					// prefetched player skip them.
					if (player.getState() < Player.PREFETCHED) {
						player.prefetch();
						try{
							volumeControl = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
						}catch(Exception e){
							volumeControl = null;
						}

						applyVolume();

					}


					player.setMediaTime(0);//always replay
					// A loop argument of 0 maps to -1, the API's endless loop; play(3) plays the
					// sound three times.
					player.setLoopCount(loop == 0? -1:loop);
					player.start();

				}
			}
		}catch(Throwable e)
		{
		}

		// Runs even when muted or when creation failed, so current and loopCount always reflect
		// the latest request.
		current = this;
		this.loopCount = loop;
	}

	public static void stopCurrent()
	{
		if(current != null)
		{
			try{
				if(current.player != null)
				{
					if(current.player.getState() == Player.STARTED)
					{
						current.player.stop();
						if(resetCount == 0)
						{
							current.player.setMediaTime(0);
						}
					}

					current.player.close();
					current.player = null;
				}
			}catch(Throwable e){
				current.player = null;
			}
			current = null;
		}
	}

	//suspend current player, but save status for resume
	public static void suspendCurrent()
	{
		resetCount++;
		if(MidiPlayer.current != null)
		{
			MidiPlayer p = MidiPlayer.current;
			// stopCurrent clears current, so it is restored afterwards.
			stopCurrent();
			MidiPlayer.current = p;
		}
	}

	public void playerUpdate(Player player, String evt, Object eventData) {
		// With loopCount 0 the media repeats endlessly, so END_OF_MEDIA keeps the active flag set;
		// a finite loop clears it.
		if (evt == PlayerListener.END_OF_MEDIA) {
			if(this.loopCount == 0)
			{
				setActive(true);
			}else{
				setActive(false);
			}
		}else if (evt == PlayerListener.STARTED) {
			setActive(true);
		}else if (evt == PlayerListener.STOPPED) {
			setActive(false);
		}

		if(evt == PlayerListener.END_OF_MEDIA && listener != null)
		{
			listener.onMediaEnd(locator);
		}
	}

	private void applyVolume()
	{
		if(volumeControl != null)
			volumeControl.setLevel(volume);
	}

	private static void setActive(boolean st) {
		active = st;
	}

	public static void setVolume(int v)
	{
		volume = v;
		// Only a started player gets the new level at once; otherwise the volume is applied when
		// play next prefetches a player.
		if(MidiPlayer.current != null && MidiPlayer.current.player != null && MidiPlayer.current.player.getState() == Player.STARTED)
		{
			MidiPlayer.current.applyVolume();
		}
	}

}
