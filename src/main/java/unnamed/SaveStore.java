/*
 * Keeps the save in a record store as two records. One is a 22-byte header with creation and
 * modification times, an enabled flag and a level; the other is a data block of a size the caller
 * chooses. open creates both records on first use or reads them back into the static fields, and
 * the store is closed again before open returns. Other code then works on the data bytes through
 * openDataOutput and openDataInput. Classpath resources are read here too: raw bytes, counted UTF
 * string lists, PNG images and MIDI players, with an optional LoadingBar ticked per item.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {
	public static Hashtable cache = new Hashtable();
	public static Hashtable pending;
	public static byte[] header;
	public static byte[] data;
	private static RecordStore store = null;
	private static int openCount = 0;
	public static int dataSize;
	public static long createdTime;
	public static long modifiedTime;
	public static boolean enabled;
	public static int level;

	private static void writeHeader() throws IOException {
		// The 1 passed to ByteStreams matches the record id the header gets in open.
		DataOutputStream out = ByteStreams.openDataOutput(1, header, 0);

		try {
			// Layout is an int, two longs, a boolean and a byte: 4 + 8 + 8 + 1 + 1 = 22 bytes,
			// which fills the header buffer exactly.
			out.writeInt(0);
			out.writeLong(createdTime);
			out.writeLong(modifiedTime);
			out.writeBoolean(enabled);
			out.writeByte(level);
			out.flush();
		} finally {
			out.close();
		}

	}

	public static void open(int size, String name, LoadingBar progress) throws IOException {
		SaveStore.pending = new Hashtable();

		try {
			openStore(true);
			// Fewer than two records means a fresh store. The header is added before the data so
			// they get ids 1 and 2, the ids the else branch reads.
			if (store.getNumRecords() < 2) {
				header = new byte[22];
				store.addRecord(header, 0, header.length);
				createdTime = modifiedTime = System.currentTimeMillis();
				writeHeader();
				dataSize = size;
				data = new byte[size];
				store.addRecord(data, 0, size);
			} else {
				header = store.getRecord(1);
				data = store.getRecord(2);
				// dataSize comes from the caller, not from the stored record, so reads through
				// openDataInput are bounded by the requested size.
				dataSize = size;
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(header, 0, 22));

				try {
					in.readInt();
					createdTime = in.readLong();
					modifiedTime = in.readLong();
					enabled = in.readBoolean();
					level = in.readUnsignedByte();
				} finally {
					in.close();
				}
			}

			return;
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		} finally {
			// Runs on every path, so the store is closed after both first use and a normal load.
			close(false);
		}
	}

	public static DataOutputStream openDataOutput(int offset) throws IOException {
		// Record id 2 is the data record created in open.
		return ByteStreams.openDataOutput(2, data, offset);
	}

	public static DataInputStream openDataInput(int offset) throws IOException {
		// Reads from offset up to dataSize. For example, offset 10 with dataSize 64 gives 54
		// bytes.
		return new DataInputStream(new ByteArrayInputStream(data, offset, dataSize - offset));
	}

	public static DataInputStream openResource(String name) throws IOException {
		return new DataInputStream(BaseScreen.current.getClass().getResourceAsStream("/" + name));
	}

	/**
	 * Copies the whole resource into memory before returning, so the returned stream does not
	 * depend on the resource stream, which is closed here.
	 */
	public static ByteArrayInputStream readResourceStream(String name) throws IOException {
		InputStream in = openResource(name);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			int read;
			while((read = in.read()) != -1) {
				buffer.write(read);
			}

			buffer.flush();
			return new ByteArrayInputStream(buffer.toByteArray());
		} finally {
			in.close();
			buffer.close();
		}
	}

	public static byte[] readResourceBytes(String name) throws IOException {
		InputStream in = openResource(name);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			int read;
			while((read = in.read()) != -1) {
				buffer.write(read);
			}

			buffer.flush();
			return buffer.toByteArray();
		} finally {
			in.close();
			buffer.close();
		}
	}

	/**
	 * The format is an unsigned short count followed by that many UTF strings. progress gets one
	 * tick per string.
	 */
	public static String[] readStrings(String name, LoadingBar progress) throws IOException {
		String[] strings = null;
		DataInputStream in = openResource(name);

		try {
			strings = new String[in.readUnsignedShort()];

			for(int i = 0; i < strings.length; ++i) {
				strings[i] = in.readUTF();
				if (progress != null) {
					progress.onTick(strings[i]);
				}
			}
		} finally {
			in.close();
		}

		return strings;
	}

	public static Image loadImage(String name) throws IOException {
		// A name without a dot gets ".png" added, so "bg_common" loads "/bg_common.png".
		if (name.indexOf(".") == -1) {
			name = name + ".png";
		}

		return Image.createImage("/" + name);
	}

	/**
	 * Reading the names ticks progress once per name, and each player that opens ticks again, so n
	 * names give up to 2n ticks. A player that fails to open leaves null in its slot.
	 */
	public static MidiPlayer[] loadObjects(String name, LoadingBar progress) throws IOException {
		String[] names = readStrings(name, progress);
		MidiPlayer[] players = new MidiPlayer[names.length];

		for(int i = 0; i < names.length; ++i) {
			try {
				players[i] = MidiPlayer.open(names[i]);
				if (progress != null) {
					progress.onTick(players[i]);
				}
			} catch (Throwable e) {
			}
		}

		return players;
	}

	// Closes the store once, or repeatedly until it is no longer open.
	private static void close(boolean once) {
		try {
			// Opens the store without creating it, and only when no handle is held. A
			// RecordStoreException, such as the store not existing, skips closing.
			openStore(false);

			do {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
					// A failure to close ends the repeated closing when once is false.
					break;
				}
			} while (!once);
		} catch (RecordStoreException e) {
		}

		// Clearing the handle makes the next openStore open the store again.
		store = null;
	}

	private static void openStore(boolean create) throws RecordStoreException {
		if (store == null) {
			store = RecordStore.openRecordStore("jms", create);
		}

	}
}
