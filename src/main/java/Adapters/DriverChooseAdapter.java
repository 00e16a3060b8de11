/*
 * Shows a RecyclerView list of drivers to choose from. Each row is drawn from a set of parallel
 * lists that share the same index: name, car make and model, photo path, feature keys, rating,
 * driver id and a selected flag. The selected flag decides the view type, which picks one of two
 * row layouts, and a tap edits the flags and redraws the whole list so rows can swap layouts.
 * Binding fills the name, the vehicle text, a photo loaded through Picasso, up to five feature
 * icons, star images from the rating, and a heart when the driver's id is in the favorites list.
 */
package Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;
import java.util.List;

public class DriverChooseAdapter extends RecyclerView.Adapter<DriverChooseAdapter.ViewHolder>{
    private List<String> values;
    ImageView rate1, rate2, rate3, rate4, rate5 ;
    LinearLayout features, favorite_heart, heart2;
    /**
     * Kept by reference from the caller with one flag per position; the click handler writes it
     * and getItemViewType reads it.
     */
    ArrayList<Boolean> selected_drivers;
    ArrayList<ArrayList<Integer>> all_features_images_1;
    ArrayList<String> driverImagesNew;
    ArrayList<Double> rates_1;
    ArrayList<ArrayList<String>> features_list_new;
    ArrayList<String> carMakesNew, taxiModelsNew;
    /**
     * driverIDS is indexed by position, while all_favorites is a plain list of ids that is
     * searched in full for each bound row and may be null.
     */
    ArrayList<Integer> driverIDS, all_favorites;
    ArrayList<String> taxiImagesNew;
    /**
     * Prefixed to each driver photo path by plain string concatenation before loading.
     */
    String server_url;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder keeps its own name, vehicle, photo, heart, star and feature views, looked up
         * once here so binding needs no view searches.
         */
        public View layout;
        TextView name;
        TextView carMake;
        TextView taxiModel;
        ImageView heart, driverImage;
        ImageView rate1, rate2, rate3, rate4, rate5 ;
        ImageView heart2 ;
        ImageView f1, f2, f3, f4, f5 ;
        ArrayList<ImageView> feats;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            name = (TextView) v.findViewById(R.id.driver_name);
            carMake = (TextView) v.findViewById(R.id.vehicle_name);
            // features and favorite_heart are adapter fields, not holder fields, so each new
            // holder overwrites them; feats is the holder's own, so each row's icons go to its row.
            features = (LinearLayout) v.findViewById(R.id.features);
            favorite_heart = (LinearLayout) v.findViewById(R.id.fav);
            heart = (ImageView) favorite_heart.findViewById(R.id.fav_img);
            driverImage = (ImageView) v.findViewById(R.id.imageView2);
            rate1 = (ImageView) v.findViewById(R.id.car_star_1);
            rate2 = (ImageView) v.findViewById(R.id.car_star_2);
            rate3 = (ImageView) v.findViewById(R.id.car_star_3);
            rate4 = (ImageView) v.findViewById(R.id.car_star_4);
            rate5 = (ImageView) v.findViewById(R.id.car_star_5);

            f1 = (ImageView) v.findViewById(R.id.feature_1);
            f2 = (ImageView) v.findViewById(R.id.feature_2);
            f3 = (ImageView) v.findViewById(R.id.feature_3);
            f4 = (ImageView) v.findViewById(R.id.feature_4);
            f5 = (ImageView) v.findViewById(R.id.feature_5);
            // The slots are added in reverse, so the first matched feature lands in feature_5 and
            // later ones fill towards feature_1.
            feats = new ArrayList<>();
            feats.add(f5);
            feats.add(f4);
            feats.add(f3);
            feats.add(f2);
            feats.add(f1);

            // getPosition is read when the tap happens, so the flag that changes belongs to the
            // row's position at that moment.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a selected row deselects it. Tapping any other row selects it and
                    // clears every other flag, so at most one driver is selected. Every row is
                    // redrawn, so a row that was deselected loses its selected layout too.
                    if (selected_drivers.get(getPosition())) {
                        selected_drivers.set(getPosition(), false);
                    } else {
                        selected_drivers.set(getPosition(), true);
                        for (int i = 0; i < selected_drivers.size(); i++) {
                            if (i != getPosition())
                                selected_drivers.set(i, false);
                        }
                    }

                    // A full refresh is used because up to two rows change flag, and a changed
                    // view type makes the RecyclerView build a holder with the other layout.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Inserts a name at position and reports just that insertion, so later rows shift instead of
     * the whole list rebinding.
     */
    public void add(int position, String item) {
        values.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the name at position and reports just that removal.
     */
    public void remove(int position) {
        values.remove(position);
        notifyItemRemoved(position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public DriverChooseAdapter(List<String> myDataset, ArrayList<ArrayList<Integer>> fav_hearts, ArrayList<Double> rates, ArrayList<Boolean> c, ArrayList<String> driver_names,
                               ArrayList<ArrayList<String>> features_list_new, ArrayList<String> carMakesNew, ArrayList<String> taxiModelsNew,
                               ArrayList<Integer> driverIDS, ArrayList<Integer> all_favorites, ArrayList<String> taxiImagesNew, String server_url) {
        // Every list is stored by reference, so later changes by the caller appear on the next
        // bind; c becomes the selection flags, fav_hearts becomes all_features_images_1 and
        // driver_names becomes the photo paths.
        values = myDataset;
        selected_drivers = c;
        all_features_images_1 = fav_hearts;
        driverImagesNew = driver_names;
        rates_1 = rates;
        this.features_list_new = features_list_new;
        this.carMakesNew = carMakesNew;
        this.taxiModelsNew = taxiModelsNew;
        this.driverIDS = driverIDS;
        this.all_favorites = all_favorites;
        this.taxiImagesNew = taxiImagesNew;
        this.server_url = server_url;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            // unselected drivers use a different row
            v = inflater.inflate(R.layout.custom_driver_row_back, parent, false);
        } else {
            // A selected driver, view type 1, gets custom_driver_row.
            v = inflater.inflate(R.layout.custom_driver_row, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String name = values.get(position);
        holder.name.setText(name);

        // The vehicle text is set only when a make is present, and a make of "null" in any case
        // becomes empty, so make "null" with model "A" shows " A" with a leading space.
        if (carMakesNew.get(position).length() != 0) {
            String carMake = carMakesNew.get(position);
            if (carMakesNew.get(position).equalsIgnoreCase("null"))
                carMake = "";

            holder.carMake.setText(carMake);

            if (taxiModelsNew.get(position).length() != 0)
                holder.carMake.setText(carMake + " " + taxiModelsNew.get(position));
        }

        // Paths that are neither empty nor "null" load from server_url plus the path, scaled to
        // 100 by 100; the others get the default avatar as a background.
        if (!driverImagesNew.get(position).equalsIgnoreCase("")) {

            if (!driverImagesNew.get(position).equalsIgnoreCase("null")) {

                String servdriver1 = server_url + driverImagesNew.get(position);


                System.out.println("SERVER DRIVER" + servdriver1);

                Picasso.with(holder.itemView.getContext())
                        .load(servdriver1)
                        .resize(100, 100)
                        .into(holder.driverImage);
            } else {
                holder.driverImage.setBackgroundResource(R.drawable.profile_default_avatar_no_trans);
            }
        }
        else {

            if (driverImagesNew.get(position) == null) {
                holder.driverImage.setBackgroundResource(R.drawable.profile_default_avatar_no_trans);

            } else {
                holder.driverImage.setBackgroundResource(R.drawable.profile_default_avatar_no_trans);
            }
        }

        // Each known feature key maps to one icon and other keys add nothing; a key repeated in
        // the list adds its icon again.
        ArrayList<Integer> res_l = new ArrayList<>();
        // An empty outer list means no row has features, so every slot is cleared below.
        if (features_list_new.size() != 0) {
            ArrayList<String> features_list_new_ = new ArrayList<>();

            features_list_new_ = features_list_new.get(position);
            for (int i = 0; i < features_list_new_.size(); i++) {
                if (features_list_new_.get(i).equalsIgnoreCase("isMan"))
                    res_l.add(R.drawable.man_feature);
                if (features_list_new_.get(i).equalsIgnoreCase("smoker"))
                    res_l.add(R.drawable.smoking);
                if (features_list_new_.get(i).equalsIgnoreCase("asynodefta"))
                    res_l.add(R.drawable.box);
                if (features_list_new_.get(i).equalsIgnoreCase("pets"))
                    res_l.add(R.drawable.pets_feature);
            }
        }

        // Matched slots are set and shown. The slots after them are emptied, so a row bound
        // before to another driver keeps none of that driver's icons.
        for (int i = 0; i < res_l.size(); i++) {

            holder.feats.get(i).setImageResource(res_l.get(i));
            holder.feats.get(i).setVisibility(View.VISIBLE);
        }
        for (int i = res_l.size(); i < holder.feats.size(); i++)
            holder.feats.get(i).setImageDrawable(null);

        double rate = rates_1.get(position);
        double rate_ = 0.0;

        // round the rating up to the next whole star
        String str = String.valueOf(rate);
        // For example, 3.2 becomes "3.2", which splits into "3" and "2"; the nonzero part gives 4
        // stars. 4.0 splits into "4" and "0", which gives exactly 4.
        String[] arrOfStr = str.split("\\.");

        if (arrOfStr.length == 2) {
            double double_part = Double.parseDouble(arrOfStr[0]);
            double float_part = Double.parseDouble(arrOfStr[1]);

            if (float_part == 0.0) {
                rate_ = double_part;
            } else {
                rate_ = double_part + 1.0;
            }
        }
        else {
            // Reached when the text has no single dot to split on, as with NaN or Infinity, and
            // gives one star.
            rate_ = 1.0;
        }



        // Only results 1 through 5 change the stars; a result of 0 from 0.0, or any result above
        // 5, leaves the star images untouched.
        if ((rate_ == 1.0)) {
            holder.rate1.setImageResource(R.drawable.rate_button_selected);
            holder.rate2.setImageResource(R.drawable.rate_button_disabled);
            holder.rate3.setImageResource(R.drawable.rate_button_disabled);
            holder.rate4.setImageResource(R.drawable.rate_button_disabled);
            holder.rate5.setImageResource(R.drawable.rate_button_disabled);
        }
        else if (rate_ == 2.0) {
            holder.rate1.setImageResource(R.drawable.rate_button_selected);
            holder.rate2.setImageResource(R.drawable.rate_button_selected);
            holder.rate3.setImageResource(R.drawable.rate_button_disabled);
            holder.rate4.setImageResource(R.drawable.rate_button_disabled);
            holder.rate5.setImageResource(R.drawable.rate_button_disabled);
        }
        else if (rate_ == 3.0) {
            holder.rate1.setImageResource(R.drawable.rate_button_selected);
            holder.rate2.setImageResource(R.drawable.rate_button_selected);
            holder.rate3.setImageResource(R.drawable.rate_button_selected);
            holder.rate4.setImageResource(R.drawable.rate_button_disabled);
            holder.rate5.setImageResource(R.drawable.rate_button_disabled);
        }
        else if (rate_ == 4.0) {
            holder.rate1.setImageResource(R.drawable.rate_button_selected);
            holder.rate2.setImageResource(R.drawable.rate_button_selected);
            holder.rate3.setImageResource(R.drawable.rate_button_selected);
            holder.rate4.setImageResource(R.drawable.rate_button_selected);
            holder.rate5.setImageResource(R.drawable.rate_button_disabled);
        }
        else if (rate_ == 5.0) {
            holder.rate1.setImageResource(R.drawable.rate_button_selected);
            holder.rate2.setImageResource(R.drawable.rate_button_selected);
            holder.rate3.setImageResource(R.drawable.rate_button_selected);
            holder.rate4.setImageResource(R.drawable.rate_button_selected);
            holder.rate5.setImageResource(R.drawable.rate_button_selected);
        }

        System.out.println("F DRIVER IDS");
        System.out.println(driverIDS);
        System.out.println("F all IDS");
        System.out.println(all_favorites);
        // A null favorites list skips the check. Otherwise the search stops at the first match,
        // and the ids are compared with intValue because == on two Integer objects would compare
        // references.
        if (all_favorites != null) {
            for (int i = 0; i < all_favorites.size(); i++) {
                if (driverIDS.get(position).intValue() == all_favorites.get(i).intValue()) {
                    holder.heart.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count follows values alone, so every other positional list needs at least this
        // many entries or binding throws IndexOutOfBoundsException.
        return values.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a selected driver and 0 otherwise; onCreateViewHolder maps these two
        // values to the two row layouts.
        if (selected_drivers.get(position)) {
            return 1;
        }
        else {
            return 0;
        }
    }
}
