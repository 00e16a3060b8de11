/*
 * Supplies car-type images as Bitmaps, looking first in an in-memory map keyed by car type id,
 * then in a PNG file in the app's files directory, and only then downloading from the given URL
 * with Volley. A download is written to the file, stored in the map and then handed to the
 * listener, so later requests for the same id are served without network access. A hit in memory
 * or on disk calls the listener before downloadCarTypeImage returns, while a download calls it
 * later. Init must run before getInstance, which until then returns null.
 */
package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CarTypeImagesHandler {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which is one day.
     */
    public static final long MAX_DIFF = 1000 * 60 * 60 * 24;
    /**
     * Maps a car type id string to its Bitmap; entries are added but never removed here, and the
     * map lasts as long as this handler.
     */
    private Map cache = new HashMap();

    /**
     * True only once the image has been loaded from its file or downloaded during this handler's
     * life; the file on disk is not checked.
     */
    public boolean hasImageForCarType(String carTypeID) {
        return cache.containsKey(carTypeID);
    }

    public Bitmap imageForCarType(String carTypeID) {
        return (Bitmap) cache.get(carTypeID);
    }

    private static CarTypeImagesHandler mInstance;
    private RequestQueue queue_request;

    public CarTypeImagesHandler(final Context context) {

        if(queue_request == null) {
            queue_request = Volley.newRequestQueue(context);
        }

    }

    /**
     * Each call replaces the shared handler with a new one holding an empty map and a new queue,
     * while the files already saved stay on disk.
     */
    public static void Init(final Context context) {

        mInstance = new CarTypeImagesHandler(context);

    }

    public static CarTypeImagesHandler getInstance() {

        return mInstance;

    }

    public File carTypeFile(final Context context, String carTypeID) {
        // For car type id "7" this names the file veh_7.png inside the app's files directory.
        File imageFile = new File(context.getFilesDir(), String.format("%s_%s%s", "veh", carTypeID, ".png"));
        return imageFile;
    }

    public void downloadCarTypeImage(final Context context, String url, final String carTypeID, final OnImageReadyListener onImageReadyListener) {


        final File imageFile = carTypeFile(context, carTypeID);
        if (cache.containsKey(carTypeID)) {
            Bitmap cachedBitmap = (Bitmap)cache.get(carTypeID);
            if (onImageReadyListener != null)
                onImageReadyListener.onImageReady(cachedBitmap);
        } else if(imageFile.exists() && imageFile.length() > 0) {
            System.out.println("BITMAP EXISTS");
            Bitmap b = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            cache.put(carTypeID, b);
            if (onImageReadyListener != null)
                onImageReadyListener.onImageReady(b);
        } else {



            // A width and height of 0 ask Volley for the image at its full size, without scaling.
            ImageRequest imageRequest = new ImageRequest(
                    url, //Image URL
                    new Response.Listener<Bitmap>() { //Bitmap listener
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            try {
                                // Compress the bitmap and save in png format
                                FileOutputStream fileOutputStream = null;

                                fileOutputStream = new FileOutputStream(imageFile);
                                // PNG compression is lossless, so the quality value 75 has no
                                // effect on the saved file.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 75, fileOutputStream);
                                fileOutputStream.close();
                                // The bitmap is cached only after the file is written and closed;
                                // if writing throws, the image is neither cached nor passed to the
                                // listener.
                                cache.put(carTypeID, bitmap);

                                if (onImageReadyListener != null)
                                    onImageReadyListener.onImageReady(bitmap);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    0, //Image width
                    0, //Image height
                    null, //Image decode configuration
                    null //Error listener
            );
            queue_request.add(imageRequest);
        }
    }

    public interface OnImageReadyListener {
        void onImageReady(Bitmap bitmap);
    }
}
