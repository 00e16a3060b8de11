/*
 * A slider that snaps a SeekBar to a fixed list of selections, each stop 100 progress units apart,
 * with optional labels under it, optional side images and a round white thumb that can show a
 * bitmap. init inflates the layout and installs the custom thumb. setSelections must come before
 * items can be selected or read, since it sets both the seekbar range and the array the index math
 * reads. When the user drags, the progress is rounded to the nearest stop, and the programmatic
 * setProgress that follows is what notifies the external listeners.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kostas.iqtaxi.GeneralUtils;

import gr.iqs.leadertaxi_client.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import miscutils.controls.WidgetConstants;

import org.apache.commons.lang.ArrayUtils;

public class Slider
        extends    LinearLayout
        implements SeekBar.OnSeekBarChangeListener {


    public interface OnProgressChangedListener
    {
        void onProgressChanged(SeekBar seekBar, int progress);
    }

    public interface OnItemChangedListener
    {
        void onItemChanged(Slider slider, Object item);
    }




    public void setExternalProgressChangedListener(OnProgressChangedListener externalProgressChangedListener) {
        this.externalProgressChangedListener = externalProgressChangedListener;
    }

    public void setExternalItemChangedListener(OnItemChangedListener externalItemChangedListener) {
        this.externalItemChangedListener = externalItemChangedListener;
    }

    /**
     * Looks the item up with ArrayUtils.indexOf, which compares with equals; an item not in the
     * list, or an empty list, leaves the slider unchanged.
     */
    public void selectItem(Object item){

        int index = -1;
        if(selections != null &&selections.length > 0){
            index = ArrayUtils.indexOf(selections, item);

        }
        if(index > -1){
            setProgressByIndex(index);
        }

    }
    //returns the selected object
    public Object getSelectedItem(){
        // Maps progress back to an index by integer division, e.g. progress 200 gives index 2;
        // returns null before selections are set or when the list is empty.
        if(selections != null &&selections.length > 0){
            return selections[seekbar.getProgress()/100];

        }
        return null;
    }

    public void selectItemByIndex(int i){

        // Negative indices are clamped to the first stop; indices past the end are ignored.
        if(selections != null && i < selections.length  ){
            setProgressByIndex(Math.max(0,i));
        }
    }


    public void setThumb(Bitmap bitmap){
        thumbDrawable.setBitmap(bitmap);
    }

    public void setThumbFromUrl(final String  image_url){
        Runnable r = new Runnable(){

            @Override
            public void run() {
                try {
                    URL url = new URL(image_url) ;
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoInput(true);
                    httpConn.connect();
                    InputStream inStream = httpConn.getInputStream();
                    final Bitmap bmIcon = BitmapFactory.decodeStream(inStream);
                    // Downloads on a background thread but hands the bitmap to the UI thread, where
                    // draw reads it; a failed decode sets a null bitmap, which hides the image.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            thumbDrawable.setBitmap(bmIcon);
                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
            // Each call starts its own download thread.
            Thread t = new Thread(r );
            t.start();

    }

    private OnProgressChangedListener externalProgressChangedListener;
    private OnItemChangedListener externalItemChangedListener;

    private boolean showText;
    /**
     * Null until setSelections is called; index i corresponds to progress i*100.
     */
    private Object[] selections;
    private TextView bottomSlidersCarsNumberLabel;
    private SeekBar seekbar;
    private View view;
    private LinearLayout sliderSelectionLabels;
    private ThumbDrawable thumbDrawable;



    /**
     * Draws the seekbar thumb as a white circle with a black outline, with the bitmap scaled to
     * 90% of its diameter and centred inside; the scaled copy is cached until setBitmap replaces
     * the bitmap.
     */
    public class ThumbDrawable extends Drawable {
        private final static float STROKE_SIZE = 1;
        private Rect bounds = new Rect();
        private Paint paint = WidgetConstants.fillPaint(Color.WHITE);
        private Paint strokePaint = WidgetConstants.strokePaint(Color.BLACK, STROKE_SIZE);
        private Bitmap bitmap;
        private RectF bitmapBounds = new RectF();
        private Bitmap scaledBitmap;

        @Override
        public void draw(Canvas canvas) {

             canvas.getClipBounds(bounds);

            // The radius is half the shorter side of the clip, minus the stroke width.
            float  r = Math.min(bounds.width(), bounds.height())/2.0f - STROKE_SIZE;
            float progress =  (float)seekbar.getProgress()/seekbar.getMax();
            // Moves the centre from the left edge toward right minus r as progress goes from 0 to
            // 1; e.g. with a clip right edge of 300 and r of 19, progress 0.5 gives 150 - 9.5 =
            // 140.5.
            float cx =  progress*bounds.right - r* progress  ;
            float cy =   bounds.centerY();
            canvas.drawCircle( cx, cy, r , paint);
            canvas.drawCircle( cx, cy,r,  strokePaint);
            if(bitmap != null && !bitmap.isRecycled() ){
                // The bitmap box is 90% of the circle's diameter so the image stays inside the
                // outline.
                bitmapBounds.set(0,0, 2*r*0.9f,2*r*0.9f);
                if(scaledBitmap == null){
                    scaledBitmap = createdScaledAspectRatioBitmap( bitmapBounds, bitmap);
                }
                canvas.drawBitmap( scaledBitmap, cx - bitmapBounds.width()/2, cy-bitmapBounds.height()/2, null);
            }



        }


        public Bitmap createdScaledAspectRatioBitmap(RectF bound, Bitmap bitmap){
            // w is width over height; the bitmap is fitted inside the bound, e.g. a 200x100 image
            // in a 50x50 box becomes 50x25 and a 100x200 one 25x50.
            float w = (float)bitmap.getWidth()/bitmap.getHeight();
            float min = Math.min(bound.width(),bound.height());
            float ww = min;
            float hh = ww/w;
            // If fitting the width to the shorter side makes the height exceed the box, the height
            // is fixed to it and the width is scaled instead.
            if(hh > bound.height() ){
                hh = min;
                ww = w*hh;
            }


            return Bitmap.createScaledBitmap(bitmap, (int) ww, (int) hh, false);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reported as opaque, and alpha and colour filters are ignored, so the thumb neither
            // fades nor tints.
            return PixelFormat.OPAQUE;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Only the cached scaled copy, which this drawable created, is recycled; the new
            // bitmap is kept as given and rescaled on the next draw.
            if(scaledBitmap != null && !scaledBitmap.isRecycled() ){
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
            invalidateSelf();
        }
    }


    public Slider(Context context) {
        super(context);
        init(context,null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void  init(Context context, AttributeSet attrs){
        view = LayoutInflater.from(context).inflate(R.layout.slider, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = (int) getResources().getDimension(R.dimen.cell_padding);
        view.setPadding(padding, padding, padding, padding);
        sliderSelectionLabels = (LinearLayout)view.findViewById(R.id.sliderSelectionLabels);

        ImageView left   = (ImageView)view.findViewById(R.id.sliderLeftImage );
        ImageView right   = (ImageView)view.findViewById(R.id.sliderRightImage );
        bottomSlidersCarsNumberLabel = (TextView)view.findViewById(R.id.bottomSlidersCarsNumberLabel );
        seekbar = (SeekBar)view.findViewById(R.id.sliderSeekbar);
        seekbar.setOnSeekBarChangeListener(this);

        thumbDrawable = new ThumbDrawable();
        // The thumb reads seekbar progress in draw, so it is installed only after the seekbar
        // field is set.
        seekbar.setThumb(thumbDrawable);


        if( attrs != null ){



            TypedArray a = getContext().obtainStyledAttributes( attrs, com.example.kostas.iqtaxi.R.styleable.Slider );
            try {

                // indices of the left and right image attributes in the Slider styleable
                int leftImg    = a.getResourceId(9, 0);
                int rightImg    = a.getResourceId(11, 0);

                // A missing resource id reads as 0 and hides the image instead of leaving an empty
                // slot.
                if(leftImg != 0) {
                    left  .setImageResource(leftImg);
                }else{
                    left.setVisibility(View.GONE);
                }

                if(rightImg != 0) {
                    right.setImageResource(rightImg);
                }else{
                    right.setVisibility(View.GONE);
                }


            }catch(Exception e ) {
                GeneralUtils.debug(e);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }


        }


    }


    public void setTitle(String title){
        bottomSlidersCarsNumberLabel .setText(title);
    }

    public void setSelections(boolean showText, Object[] selections){
        this.showText = showText;
        this.selections = selections;

        // Each gap between neighbouring selections spans 100 units, so three selections give a
        // maximum of 200 and a single selection a maximum of 0.
        seekbar.setMax(100 * (selections.length -1));

        sliderSelectionLabels.setVisibility(showText ? View.VISIBLE : View.GONE);

        if(showText){
            // Old labels are removed so repeated calls do not stack them.
            sliderSelectionLabels.removeAllViews();
            int i = 0;

            for(Object selection : selections){
                TextView tv = new TextView(getContext());
                tv.setText(selection.toString());
                tv.setGravity(Gravity.CENTER);
                tv.setLines(1);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // End labels get half the weight of inner ones, e.g. four selections give weights
                // 0.5, 1, 1, 0.5.
                tv.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, i == 0 || i == selections.length-1 ? 0.5f : 1.0f  ));
                sliderSelectionLabels.addView(tv);
                i++;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(selections == null) return;
        // Listeners hear only programmatic changes; a user drag is snapped through
        // onStopTrackingTouch, whose setProgress comes back here with fromUser false and notifies
        // them.
        if(!fromUser){
            if(externalProgressChangedListener != null){
                externalProgressChangedListener.onProgressChanged(seekBar, progress);
            }
            if(externalItemChangedListener != null){
                // Integer division gives the stop, e.g. progress 150 reports index 1.
                int i = progress/100;
                if(selections.length > 0 && i < selections.length){
                    externalItemChangedListener.onItemChanged( this, selections[i]);
                }

            }

        }else{
            onStopTrackingTouch(seekBar);

        }





    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float rem = seekBar.getProgress()/100.0f;
        // Rounds to the nearest stop with exact halves going down, e.g. progress 250 gives 2 and
        // 251 gives 3.
        int value = (int)Math.floor(rem) + ((rem - (int)Math.floor(rem)) > 0.5f ? 1 : 0);
        setProgressByIndex(value );
    }

    // each selection occupies 100 progress units on the seekbar
    private void setProgressByIndex(int index){
        seekbar.setProgress(index * 100);
    }

    public void setThumb(Drawable dr){
        seekbar.setThumb(dr);
    }
}
