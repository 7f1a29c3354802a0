package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ByteStreams {
   /**
    * Writes into buffer from offset on. Closing the stream stores the whole buffer as record
    * recordId of SaveStore's record store "jms". Writing past the buffer's end throws.
    */
   public static DataOutputStream openDataOutput(final int recordId, final byte[] buffer, final int offset) {
      return new DataOutputStream(new OutputStream() {
         private int position = offset;

         public void write(int b) throws IOException {
            if(this.position >= buffer.length) {
               throw new IOException("record " + recordId + " is full");
            }

            buffer[this.position++] = (byte)b;
         }

         public void close() throws IOException {
            try {
               // Left open: SaveStore may hold the same store open, and MicroEmulator closes a
               // store at the first closeRecordStore, whoever opened it. SaveStore closes it.
               RecordStore.openRecordStore("jms", true).setRecord(recordId, buffer, 0, buffer.length);
            } catch (RecordStoreException e) {
               throw new IOException(e.getMessage());
            }
         }
      });
   }
}
