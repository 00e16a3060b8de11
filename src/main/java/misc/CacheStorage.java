/*
 * Sets up the app's storage folders once, from InitStorage. These are a "data" folder beside the
 * external cache directory (or the internal one when external is absent), the internal cache
 * directory, and a package-named folder on external storage. Each folder is created if missing.
 * The resulting paths are kept in static fields.
 */
package misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CacheStorage {
    public static String _StorageSDCacheRootFolder = "";
    private static String _StorageSDRootFolder = "";
    private static String _StoragePhoneCacheRootFolder = "";
    public final static String GREEN_TICK_SMALL = "tick_green_small";
    public final static String RED_X_SMALL = "x_red_small";

    private static CacheStorage instance = null;

    public static void InitStorage(Context ctx) {
        File externalCacheDir = ctx.getExternalCacheDir();
        if (externalCacheDir==null)
            externalCacheDir = ctx.getCacheDir();
        // If both cache directories are null, string concatenation yields the path "null/data/".
        _StorageSDCacheRootFolder = (externalCacheDir!=null?externalCacheDir.getParent():null) + "/data/";
        CheckPath(_StorageSDCacheRootFolder, true);
        _StoragePhoneCacheRootFolder = ctx.getCacheDir().toString();
        CheckPath(_StoragePhoneCacheRootFolder, true);
        _StorageSDRootFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        _StorageSDRootFolder = _StorageSDRootFolder+"/"+ctx.getPackageName()+"/";
        CheckPath(_StorageSDRootFolder, true);
        // The instance holds no state; it only marks that InitStorage has run.
        instance = new CacheStorage();
    }
    /**
     * Decodes a drawable resource and writes it as a PNG at quality 100 into the SD cache folder;
     * it needs InitStorage to have set that folder first.
     */
    private static void drawableToFile(Context ctx,int drawableResourceID, String _file) {
        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), drawableResourceID, null);
        File out = new File(_StorageSDCacheRootFolder,_file);
        try {
            bm.compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream(out));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when path is already a directory. Otherwise, with create it returns the
     * negation of mkdirs(), so a successful creation yields false, and without create it returns
     * false.
     */
    public static synchronized boolean CheckPath(final String path, final boolean create) {
        File f = new File(path);
        if (!f.isDirectory()) {
            if (create) {
                return !f.mkdirs();
            }
            return false;
        }
        return true;
    }
    public static CacheStorage getInstance() {
        return instance;
    }

    public static void setInstance(CacheStorage instance) {
        CacheStorage.instance = instance;
    }
}
