package beldevan.cdigitalunachi.core.thread;

import beldevan.cdigitalunachi.log.KMLog;

import java.io.File;

public class KMClearDirectoryRun extends  Thread{

       private String _path;
       private boolean _all;

       public KMClearDirectoryRun(String path, boolean all) {
              // Normalized once, so a trailing separator on the path still keeps the root.
              _path = new File(path).getPath();
              _all = all;
       }

       @Override
       public void run() {
              android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
              KMLog.e("CLEAR TEMP", "INIT PROCESS");
              deleteRecursive(new File(_path));
       }
       /**
        * Children are deleted first because File.delete only removes a directory once it is empty;
        * listFiles may return null on an I/O error.
        */
       void deleteRecursive(File fileOrDirectory) {
              if (fileOrDirectory.isDirectory())
                     for (File child : fileOrDirectory.listFiles())
                            deleteRecursive(child);

              // Unless everything is cleared, the root directory itself is kept
              if (!_all) {
                     if (!_path.equals(fileOrDirectory.getPath()))
                            fileOrDirectory.delete();
              }else{
                     fileOrDirectory.delete();
              }

       }
}
