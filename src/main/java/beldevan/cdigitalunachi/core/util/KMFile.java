package beldevan.cdigitalunachi.core.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class KMFile {

       /**
       *
      * Write a file from string
      *
      * @param text String text for write file
      * @param filePath - route for save file
      *
      * @return void
       * */
       public static void writeStringAsFile(final String text, String filePath) {
              try {
                     // Overwrites any existing file; the writer is not closed if write throws.
                     FileWriter fileWriter = new FileWriter(new File(filePath));
                     fileWriter.write(text);
                     fileWriter.close();
              } catch (IOException e) {
                     Log.e("Write file", e.toString());
              }
       }
       /**
       *
       * Read a file to string
       *
       * @param filePath - route for read file
       *
       * @return string content of file
       * */
       public static String readFileAsString(String filePath) {
              StringBuilder fileData = new StringBuilder();
              try {
                     BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)));
                     String line;
                     while ((line = reader.readLine()) != null) {
                            fileData.append(line);
                     }
                     reader.close();
              } catch (FileNotFoundException e) {
                     Log.e("Read File Not Found", e.toString());
              } catch (IOException e) {
                     Log.e("Read", e.toString());
              }
              return fileData.toString();
       }
       /**
       *
      * Write a file from string base64
      *
      * @param text String text for write file
      * @param filePath - route for save file
      *
      * @return void
       * */
       public static void writeStringAsFileBase64(final String text, String filePath) {

              try {
                     FileWriter fileWriter = new FileWriter(new File(filePath));
                     byte[] data = text.getBytes("UTF-8");
                     // Base64.DEFAULT wraps output into lines; the reader's line joining removes
                     // those breaks before decoding.
                     String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                     fileWriter.write(base64);
                     fileWriter.close();
              } catch (IOException e) {
                     Log.e("Write file", e.toString());
              }

       }
       /**
       *
       * Read a file base64 to string
       *
       * @param filePath - route for read file
       *
       * @return string content of file
       * */
       public static String readFileAsStringBase64(String filePath) {
              StringBuilder fileData = new StringBuilder();
              try {
                     BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)));
                     String line;
                     while ((line = reader.readLine()) != null) {
                            fileData.append(line);
                     }
                     reader.close();
              } catch (FileNotFoundException e) {
                     Log.e("Read File Not Found", e.toString());
              } catch (IOException e) {
                     Log.e("Read", e.toString());
              }
              // A missing or unreadable file decodes from an empty string and returns an empty
              // result.
              byte[] data = Base64.decode(fileData.toString(), Base64.DEFAULT);
              String encode = "";
              try {
                     encode = new String(data, "UTF-8");
              } catch (UnsupportedEncodingException e) {
                     Log.e("Decode base64", e.toString());
              }

              return encode;
       }
       /**
       *
       * Get path of file for file name
       *
       * @param sPath - path for file location
       * @param aFileName - file name for search
       *
       * @return string path of file
       * */
       public static String getPathByFileName(String sPath, String aFileName){
              String vPathReturn = "";
              File vFile = new File(sPath);
              // listFiles returns null when sPath is not a readable directory, and then no file
              // matches.
              File[] vFiles = vFile.listFiles();

              Log.e("aFileName", aFileName);

              for (int i = 0; vFiles != null && i < vFiles.length; i++) {
                     Log.e("loop", vFiles[i].getName());
                     if (vFiles[i].getName().toLowerCase().equals(aFileName.toLowerCase())){
                            vPathReturn = sPath + vFiles[i].getName();
                            Log.e("entro", vFiles[i].getName());
                            // Ends the loop after the first match, so the first file found wins
                            // among names differing only in case.
                            i = vFiles.length;
                     }
              }

              // An empty string means no file matched.
              return vPathReturn;

       }
       /**
        * Copy File
        *@param aIn - input InputStream
        *@param aOut - output OutputStream
        * */
       public static void copyFile(InputStream aIn, OutputStream aOut) {
              try {
                     byte[] vBuffer = new byte[1024];
                     int vRead;
                     while ((vRead = aIn.read(vBuffer)) != -1) {
                            aOut.write(vBuffer, 0, vRead);
                     }
                     aIn.close();
                     aOut.flush();
                     aOut.close();

              } catch (FileNotFoundException aFileNotFEx) {
                     Log.e("tag", aFileNotFEx.getMessage());
              } catch (Exception aEx) {
                     Log.e("tag", aEx.getMessage());
              }
       }

}
