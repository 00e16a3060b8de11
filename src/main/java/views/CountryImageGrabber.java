/*
 * Downloads a country's flag GIF from geonames into the given file on its own thread, then hands
 * that file and the image view it was built with to the delegate. Callers start it as a Thread:
 * run performs the download and then calls grabbingFinished on this worker thread rather than the
 * UI thread, so any work on the ImageView has to be posted to the UI thread by the delegate. The
 * delegate is called whether or not the download succeeded, so the file may not have been written.
 */
package views;

import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import objects.Country;

public class CountryImageGrabber extends Thread {

    public interface CountryImageGrabberDelegate {
        void grabbingFinished( File imagePath, ImageView iv );
    }

    private Country country;
    private CountryImageGrabberDelegate delegate;
    private File file;
    private ImageView iv ;

    /**
     * Read buffer reused across read calls; each chunk is copied into the in-memory stream before
     * the next read overwrites it.
     */
    byte content[] = new byte[8192];

    public  CountryImageGrabber( ImageView iv, File file, Country country, CountryImageGrabberDelegate delegate ) {
        this.file = file;
        this.iv = iv;
        this.country = country;
        this.delegate = delegate;
    }

    void downloadFile() {

        URL url = null;
        try {
            // The ISO-2 code is lowercased with Locale.US so the path does not depend on the
            // device locale, e.g. GR becomes gr.gif.
            url = new URL(String.format(Locale.US, "http://www.geonames.org/flags/x/%s.gif", country.getIso2().toLowerCase(Locale.US)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {

            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestProperty("User-Agent", "Android");
            urlConn.setDoInput(true);
            // Connecting and reading each give up after five seconds; the resulting exception is
            // caught below and the file is left unwritten.
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            urlConn.connect();

            try{
                InputStream inStream = urlConn.getInputStream();
                if (inStream != null) {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    // The whole response is collected in memory and only then written out, so the
                    // file is opened only after a complete read.
                    for (int nRead; (nRead = inStream.read(content)) != -1;) {
                        outStream.write(content, 0, nRead);
                    }
                    outStream.writeTo(new FileOutputStream(file));
                    outStream.close();
                }
                urlConn.disconnect();
            }
            catch(OutOfMemoryError e){
                System.gc();
            }
            catch(IOException eio){
                eio.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            // Disconnect runs again here so the connection is released even when the inner block
            // threw.
            urlConn.disconnect();
        }
        catch(IOException eio){
            eio.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void run() {
        downloadFile();

        delegate.grabbingFinished( file, iv );
    }
}
