/*
 * Keeps sound and language settings, a ten-slot high score table, and the static sound players
 * indexed like soundFiles. Settings and scores go to SaveStore record 0 through saveData and
 * loadData, which write and read the same field order. The constructor must run before the static
 * sound methods, since they index players. entries holds only nulls until clearEntries fills it,
 * so saveData, clearScores and insertScore need that first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ScoreManager{
	
	private boolean soundOff;
	private byte language;
	public static int bgmVolume;
	public static int seVolume;
	public static boolean bgmOn;
	public static boolean seOn;
	public static boolean initialized = true;

	private static int currentSound;
	private static int currentLoop;
	public static MidiPlayer[] players;
	public static ScoreManager instance;
	
	public final int capacity = 10;
	public TextCount[] entries = new TextCount[capacity];
	/**
	 * Indices 0 and 1 are background music and 2 to 6 are sound effects; playSound picks the
	 * volume and on-switch by this split.
	 */
	private final String[] soundFiles = {	
            "BGM_Lose.midi",		//0
            "BGM_Title.midi",		//1
            "SE_Boom.midi",			//2
            "SE_Combine.midi",		//3
            "SE_Element.midi",		//4
            "SE_Shoot.midi",		//5
            "SE_Touch.midi"			//6
    };

	public ScoreManager() {
		if (instance != null) {
			instance = null;
		}
		if (players != null) {
			for ( int i = 0; i < players.length; i++ ) {
				players[ i ] = null;
			}
			players = null;
		}
		// Replaced by the SaveStore load below when it succeeds; if loading throws, this array of
		// nulls stays and playSound plays nothing.
		players = new MidiPlayer[ soundFiles.length ];

		try {
			SaveStore.open( 200, "Element", null );
			players = SaveStore.loadObjects( "mid", null );
		} catch ( Exception ignore ) {
		}

		initialized = true;
		
		currentLoop = 0;
		currentSound = -1;
		instance = this;
	}
	
	//set sound volume
	public static void setBgmVolume( int volume ) {
		bgmVolume = volume;
		MidiPlayer.setVolume( bgmVolume );
	}

	public static void playSound(int id, int times) {
		currentSound = id;
		currentLoop = times;
		if (id <= 1) {
			if (!bgmOn){
				return;
			}
			MidiPlayer.setVolume( bgmVolume );

		} else if ( id > 1 ) {
			if (!seOn) {
				return;
			}
			MidiPlayer.setVolume( seVolume );
		}
		if ( players[ id ] != null ) {
			players[id].play(times);
		}
	}
	
	public static void resumeSound( byte state ) {
		switch ( state ) {
		case 2:
			// Only background music is resumed; if the last sound was an effect, it is not
			// replayed.
			if ( currentSound >= 0 && currentSound <= 1) {
				playSound( currentSound, currentLoop );
			}
			break;
		}
	}

	public static void stopSoundCommand( byte state ) {
		if ( players != null && currentSound >= 0 && players[ currentSound ] != null ) {
			switch ( state ) {
			case 2:
				if ( currentSound >= 0 && currentSound <= 1) {
					MidiPlayer.stopCurrent();
				}
				break;
			}
		}
	}

	public static void stopSound(int id) {
		if ( players != null && players[ id ] != null ) {
			MidiPlayer.stopCurrent();
		}
	}
	
	public void clearScores() {
		for( int i = 0 ; i < capacity ; i++ ) {
			entries[ i ].text	= null;
			entries[ i ].count	= 0;
		}

		saveData();
	}
	
	public byte getLanguage() {
		return language;
	}
	
	public void setLanguage( byte language ) {
		this.language = language;
	}
	
	public boolean isSoundOn() {
		return !soundOff;
	}
	
	public void resetDefaults() {
		setSoundOn( true );
		language	= 0;
		bgmVolume	= 50;
		seVolume	= 50;
		bgmOn	= true;
		seOn	= true;
	}
	
	public void setSoundOn(boolean on){
		soundOff = !on;
	}

	public void saveData() {
		DataOutputStream dos = null;

		try {

			dos = SaveStore.openDataOutput( 0 );

			// Runs before soundOff is written, so the stored flag is always true and loadData
			// restores sound as off.
			setSoundOn( false );

			dos.writeBoolean( this.soundOff );
			dos.writeByte( this.language );
			
			dos.writeInt( ScoreManager.bgmVolume );
			dos.writeInt( ScoreManager.seVolume );
			
			dos.writeBoolean( ScoreManager.bgmOn );
			dos.writeBoolean( ScoreManager.seOn );

			// Count the non-null entries
			int itemCount = 0;
			for ( int i = 0; i < capacity; i++ ) {
				if ( entries[ i ].text != null ) {
					itemCount++;
				}
			}
			// The count comes before the entries, so loadData knows how many name and count pairs
			// follow.
			dos.writeInt( itemCount );

			// Write out each non-null entry
			for ( int i = 0; i < capacity; i++ ) {
				if ( entries[ i ].text != null ) {
					dos.writeUTF( entries[ i ].text );
					dos.writeInt( entries[ i ].count );
				}
			}
		} catch ( Exception ignore ) {
		} finally {
			try {
				dos.close();
			} catch ( Exception ignore ) {
			}
			dos = null;
		}
	}
	
	public void loadData() {
		DataInputStream dis	= null;

		try {
			dis = SaveStore.openDataInput( 0 );

			this.soundOff = dis.readBoolean();
			this.language = dis.readByte();
			
			ScoreManager.bgmVolume = dis.readInt();
			ScoreManager.seVolume = dis.readInt();
			
			ScoreManager.bgmOn = dis.readBoolean();
			ScoreManager.seOn = dis.readBoolean();

			int itemCount = dis.readInt();
			// A read failure after this point leaves the table holding only the entries read so
			// far.
			clearEntries();
			for ( int i = 0; i < itemCount; i++ ) {
				entries[ i ].text	= dis.readUTF();
				entries[ i ].count	= dis.readInt();
			}
		} catch ( Exception e ) {
		} finally {
			try {
				dis.close();
			} catch ( Exception ignore ) {
			}
			dis = null;
		}
	}
	
	public void clearEntries() {
		for ( int i = 0; i < capacity; i++ ) {
			entries[ i ] = new TextCount();
			entries[ i ].text = null;
			entries[ i ].count = 0;
		}
	}
	
	// Inserts a TextCount and returns the rank of that item (0..9)
	// or returns -1 if the board is full and no entry is lower
	public int insertScore( String name, int count ) {

		Log.log( "insertScore:" + name + "," + count );

		// The first empty slot takes the score; otherwise lowestIndex ends at the smallest count
		// below count. For example, a full board ending in 12 and 8 with count 15 gives
		// lowestIndex 9 and the 8 is overwritten, while a count of 5 gives -1.
		int lowestScore	= count;
		int lowestIndex	= -1;
		boolean placed	= false;
		for( int i = 0; i < capacity; i++ ) {
			TextCount e = entries[ i ];
			if( e.text == null ) {
				e.text	= name;
				e.count	= count;
				placed	= true;
				break;
			} else if( e.count < lowestScore ) {
				lowestScore = e.count;
				lowestIndex	= i;
			}
		}

		if( placed ) {
			sortEntries();

			// saving it
			this.saveData();

			// The rank is found by name, ignoring case, and by count after sorting; with a
			// duplicate pair the first match wins.
			return indexOfScore( name, count );
		} else {
			if( lowestIndex < 0 ) {
				return -1;
			}
			TextCount score = entries[ lowestIndex ];
			score.text		= name;
			score.count		= count;
			sortEntries();

			this.saveData();

			return indexOfScore( name, count );
		}
	}
	
	// lookup the index of an entry, return -1 if unable to find that score (s, c)
	public int indexOfScore( String s, int c ) {
		for( int i = 0; i < capacity; i++ ) {
			TextCount e = entries[i];
			if( e.text.equalsIgnoreCase( s ) && e.count == c )
				return i;
		}
		return -1;
	}
	
	// swap entries so that top entry is [0]
	public void sortEntries() {
		// Compares slot i with each later slot and swaps contents, so entries with text move ahead
		// of empty ones and counts end in descending order; equal counts are not swapped.
		for( int i = 0; i < capacity - 1; i++ ) {
			TextCount m = entries[ i ];
			for( int j = i+1; j < capacity; j++ ) {
				TextCount t = entries[j];
				if( m.text == null ) {
					swapEntries( m, t );
				} else if( t.text != null && m.count < t.count ) {
					swapEntries( m, t );
				}
			}
		}
	}
	
	/**
	 * Swaps the fields rather than the array slots, so each TextCount object stays at its index.
	 */
	private void swapEntries( TextCount e1, TextCount e2 ) {
		String s	= e1.text;
		int c		= e1.count;
		e1.text		= e2.text;
		e1.count	= e2.count;
		e2.text		= s;
		e2.count	= c;
	}
	
	public boolean isOnBoard( int i2 ) {
		Log.log( "DataManager.isOnBoard:" + i2 );
		
		// A count of 0 or less never qualifies; otherwise any empty slot or any lower count means
		// the score would be placed, so 40 against a board ending in 35 gives true.
		if ( i2 <= 0 ) {
			return false;
		}
		
		for ( int i = 0; i < capacity; i++ ) {
			Log.log( "rank " + i + ":" + entries[ i ] );
			Log.log( "rank " + i + "name,score:" + entries[ i ].text + "," + entries[ i ].count );
			
			if ( entries[ i ].text == null ) {
				return true;
			} else if ( entries[ i ].count < i2 ) {
				return true;
			}
		}
		
		return false;
	}
}
