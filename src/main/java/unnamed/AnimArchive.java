/*
 * Serves read streams over the entries of one packed animation resource. The constructor reads an
 * entry count, then a name and byte size for each entry, and keeps the bytes after that header in
 * a static blob that every instance shares.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AnimArchive {
    public static AnimArchive instance;
    public static String[] animNames;
    public static int[] animSizes;
    private static byte[] data;

    public static AnimArchive getInstance() {
        if (instance == null) {
            instance = new AnimArchive();
        }

        return instance;
    }

    /**
     * Finds the entry by exact name and returns null when no name matches. The start offset is the
     * sum of the earlier sizes, so with sizes 10, 20 and 5 the third entry starts at 30 and spans
     * 5 bytes.
     */
    public DataInputStream openAnim(String name) {
        for (int i = 0; i < animNames.length; ++i) {
            if (name.equals(animNames[i])) {
                int pos = 0;

                for (int j = 0; j < i; ++j) {
                    pos += animSizes[j];
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(data, pos, animSizes[i]);
                return new DataInputStream(bais);
            }
        }

        return null;
    }

    public AnimArchive() {
        try {
            data = SaveStore.readResourceBytes("animFile");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = dis.readInt();
            animNames = new String[count];
            animSizes = new int[count];

            for (int i = 0; i < count; ++i) {
                animNames[i] = dis.readUTF();
                animSizes[i] = dis.readInt();
            }

            // The blob begins right after the header, so entry offsets count from there.
            data = new byte[dis.available()];
            dis.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
