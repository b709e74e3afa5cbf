/*
 * Background thread that copies every file in the app's "sql" asset folder into a target
 * directory, keeping each file's name. The constructor stores the asset manager, the destination
 * path and a KMBase reference. run lists the assets and streams each one to a new file through
 * copyFile.
 */
package beldevan.cdigitalunachi.core.thread;

import beldevan.cdigitalunachi.core.activity.KMBase;
import beldevan.cdigitalunachi.core.util.KMMainBoard;
import beldevan.cdigitalunachi.log.KMLog;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class KMCopyDBRun extends Thread {

    private String _path;
    /**
     * Held weakly, so this thread does not keep the KMBase instance from being garbage collected.
     */
    private WeakReference<KMBase> _obj;
    private AssetManager _assetManager;

    public KMCopyDBRun(KMBase aObj, AssetManager aAssets, String aPath) {
        _obj = new WeakReference<KMBase>(aObj);
        _path = aPath;
        _assetManager = aAssets;
    }

    @Override
    public void run() {
        // Lowers this thread's priority so the copy does not compete with UI work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        KMLog.e("COPY SQL ", "Entro");
        try {
            // list returns names relative to the folder, which is why "sql/" is added back when
            // opening each asset.
            String[] files = _assetManager.list("sql");
            for (int i = 0; i < files.length; i++) {
                // For example, asset "a.db" is written to path + separator + "a.db";
                // FileOutputStream replaces any existing file there.
                copyFile(_assetManager.open("sql/" + files[i]), new FileOutputStream(_path + File.separator + files[i]));
            }
        } catch (IOException aIOEx) {
            aIOEx.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks and closes both streams after the last chunk; errors are logged
     * and not rethrown.
     */
    private void copyFile(InputStream aIn, OutputStream aOut) {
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
            KMLog.e(KMMainBoard.class.getName(), aFileNotFEx.getMessage());
        } catch (Exception aEx) {
            KMLog.e(KMMainBoard.class.getName(), aEx.getMessage());
        }
    }

}
