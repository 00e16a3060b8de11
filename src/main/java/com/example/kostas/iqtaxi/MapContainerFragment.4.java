package com.example.kostas.iqtaxi;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import com.google.android.gms.maps.model.LatLng;

import interfaces.GetCallDetailsIF;
import java.util.ArrayList;

import map.CameraPositionWrapper;
import map.MapWrapper;
import map.MapWrapperMapFragment;
import objects.CarType;

import tasks.CarTypeImagesHandler;

import views.LocationSearchView;
import views.Slider;

public class MapContainerFragment extends Fragment implements GetCallDetailsIF, MapWrapperMapFragment.OnMapReadyListener, Slider.OnItemChangedListener, CompoundButton.OnCheckedChangeListener {
	private LocationSearchView mapContainerPickupAddressLocationSearchView;
    MapWrapper map_2;
    private Slider bottomSlidersCarTypeSlider;

    public void center_map_on_my_location(Location location) {
        if(location!=null){
            LatLng L = new LatLng(location.getLatitude(), location.getLongitude());
            // Servers "45" and "57" zoom to level 16, all others to 17; isAdded() is checked first
            // because getResources() needs an attached fragment.
            if (MapContainerFragment.this.isAdded() &&
                    (getResources().getString(R.string.server_id).equals("45")||
                    getResources().getString(R.string.server_id).equals("57")))
                map_2.animateCamera(L, 16, 0, 0, new MapWrapper.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        // On cancel the camera stops short, so the address text is refreshed from
                        // wherever it came to rest.
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        new_update_address_text_after_delay(P);
                        debug("Updated address text on cancel zooming");
                    }
                    @Override
                    public void onFinish() {
                        // On finish the address is only logged, not refreshed; it may be null if
                        // no address has been resolved yet.
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        Address address = mapContainerPickupAddressLocationSearchView.getAddress();
                        if (address != null)
                            Log.i("TM IS", address.getAddressLine(0));
                        debug("Updated address text on finish zooming");
                    }
                });
            else
                map_2.animateCamera(L, 17, 0, 0, new MapWrapper.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        new_update_address_text_after_delay(P);
                        debug("Updated address text on cancel zooming");
                    }
                    @Override
                    public void onFinish() {
                        CameraPositionWrapper P = map_2.getCameraPosition();
                        Address address = mapContainerPickupAddressLocationSearchView.getAddress();
                        if (address != null)
                            Log.i("TM IS", address.getAddressLine(0));
                        debug("Updated address text on finish zooming");
                    }
                });
        }else{
            debug("Not yet got my Location");
        }
	}

    static public void expand(final View v, final Context context) {
        final int height_new = (int)context.getResources().getDimension(R.dimen.bottom_bar_height);
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, height_new);
        v.getLayoutParams().height = 0;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Snapping to exactly height_new at interpolatedTime 1 avoids a final height one
                // pixel short from the int cast, e.g. 47 * 0.99 gives 46.
                v.getLayoutParams().height = interpolatedTime == 1 ? height_new : (int)(height_new * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(height_new / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    static public void collapse(final View v, final Context context) {
        // Uses the last measured height, so the view must have been laid out before this is called
        // or the collapse runs from 0 in 0 ms.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is set to height 0 and INVISIBLE, so it keeps its layout
                // slot; expand only resets the height to 0 before growing and does not change
                // visibility.
                if(interpolatedTime == 1){
                    v.getLayoutParams().height = 0;
                    v.requestLayout();
                    v.setVisibility(View.INVISIBLE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

	public void refresh_car_type_list(ArrayList<CarType> list) {
        System.out.println("refresh_car_type_list2");
        debug("refresh_car_type_list");
        // An empty list leaves the slider untouched, keeping the previous selection and
        // visibility.
        if(list.size()>0){
            int selectedID = 0;
            CarType selected = (CarType) bottomSlidersCarTypeSlider.getSelectedItem();
            final CarType[] small = list.toArray(new CarType[list.size()]);
            // A previous selection with a car id is matched by id in the new list so the same car
            // type stays selected; if it is gone, index 0 is used.
            if(selected!=null && selected.getCar_id()!=null){
                //The selected is not null, which means that we had a selected car type
                for (int i=0; i<small.length; i++){
                    CarType item = small[i];
                    // Download every small image if it is not already downloaded
                    CarTypeImagesHandler.getInstance().downloadCarTypeImage(getActivity(), item.getImage_url(), item.getCar_id().toString(), new CarTypeImagesHandler.OnImageReadyListener() {
                        @Override
                        public void onImageReady(Bitmap image) {

                        }
                    });
                    // If several items share the id, the last match wins.
                    if(item.getCar_id().equals(selected.getCar_id()))
                        selectedID = i;
                }
            }else if(selected==null){
                //this means that we haven't had a previous content, so we should just download the
                //images and update the one showing
                for(final CarType item: small){
                    // Download every small image if it is not already downloaded
                    CarTypeImagesHandler.getInstance().downloadCarTypeImage(getActivity(), item.getImage_url(), item.getCar_id().toString(),new CarTypeImagesHandler.OnImageReadyListener() {
                        @Override
                        public void onImageReady(Bitmap image) {
                            System.out.println("refresh_car_type_list_new");
                            // Every finished download sets the thumb, so the thumb ends up showing
                            // whichever image arrived last, not necessarily the selected one.
                            bottomSlidersCarTypeSlider.setThumb(CarTypeImagesHandler.getInstance().imageForCarType(item.getCar_id().toString()));
                        }
                    });
                }
            }
            // Selections are replaced before selecting by index, since selectedID refers to
            // positions in the new array.
            bottomSlidersCarTypeSlider.setSelections(true, small);
            bottomSlidersCarTypeSlider.selectItemByIndex(selectedID);
            bottomSlidersCarTypeSlider.setVisibility(View.VISIBLE);
        }
	}

}
