/*
 * Supplies authorization parameters held in a shared static array of five strings, loaded lazily
 * on first request. getParam calls loadParams while the array is null. loadParams fills it from
 * MIDlet application properties when "sid" is present, and otherwise from the bundled "fi"
 * resource. Any failure resets the array to null, so the next getParam tries the load again.
 */
package au;

import java.io.DataInputStream;

import unnamed.BaseScreen;
import unnamed.SaveStore;

public class Authorize {
   public static int version = 31;
   public static String[] authParams;

   public static final String getParam(int index) {
      // A failed load leaves authParams null, so this returns null and the next call retries.
      if(authParams == null && !loadParams()) {
         return null;
      } else if(index >= 0 && index < authParams.length) {
         return authParams[index];
      } else {
         return null;
      }
   }

   public static final boolean loadParams() {
      try {
         authParams = new String[5];
         // Index order is fixed: 0 sid, 1 auth-mode, 2 auth-value, 3 opid, 4 surl; in the
         // resource, line i fills index i.
         authParams[0] = BaseScreen.midlet.getAppProperty("sid");
         if(authParams[0] != null) {
            authParams[1] = BaseScreen.midlet.getAppProperty("auth-mode");
            authParams[2] = BaseScreen.midlet.getAppProperty("auth-value");
            authParams[3] = BaseScreen.midlet.getAppProperty("opid");
            authParams[4] = BaseScreen.midlet.getAppProperty("surl");
            return true;
         } else {
            // no application properties: read the values from the bundled "fi" resource, one key=value per line
            DataInputStream dis = null;

            try {
               dis = SaveStore.openResource("fi");
               // The buffer is sized by available(), and the string uses only the n bytes actually
               // read.
               byte[] data = new byte[dis.available()];
               int n = dis.read(data);
               String s = new String(data, 0, n);
               String[] paramsStr = BaseScreen.split(s, '\n');

               for(int i = 0; i < authParams.length; ++i) {
                  // Keeps the text after the first '=' and drops the line's last character, so
                  // "sid=abc;" yields "abc". Lines past the fifth are ignored, and fewer than five
                  // lines throw.
                  authParams[i] = paramsStr[i].substring(paramsStr[i].indexOf("=") + 1, paramsStr[i].length() - 1);
               }

               return true;
            } catch (Exception e) {
               ;
            } finally {
               if(dis != null) {
                  try {
                     dis.close();
                  } catch (Exception e) {
                     ;
                  }
               }

            }
         }
      } catch (Throwable e) {
         ;
      }

      // Reached after any exception from either source.
      authParams = null;
      return false;
   }
}
