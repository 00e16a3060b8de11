/*
 * Shows the user's saved favorite places as a list and keeps it in step with changes. Each load
 * goes through updateFavorites, which fetches from one of two backends chosen by
 * Service.isNewAPIAvailable and passes the array to mainFunctionAfterGetFavorites. That method
 * adds home, work and add-new placeholders and binds the adapter. Row taps broadcast a local edit
 * or create request, while long presses and delete icons ask for confirmation, delete on the
 * server and reload. A receiver registered with NavigationDrawerFragment reloads the list whenever
 * the settings-updated broadcast arrives; it is unregistered when the view is rebuilt and in
 * onDestroy.
 */
package com.example.kostas.iqtaxi;

import PelteVex.Handlers.PoisHandler;
import PelteVex.Models.POIs.POIResults;
import PelteVex.Models.UpdateResult;
import PelteVex.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import definitions.UserProfileHandler;

import misc.BaseServiceHandler;
import misc.FavoritesHandler;

import objects.Favorite;

import org.apache.commons.lang3.ArrayUtils;

public class FavoritesFragment extends Fragment {

    /**
     * Kept between onCreateView and onDestroy so the same instance that was registered with
     * NavigationDrawerFragment can later be unregistered.
     */
    private BroadcastReceiver updateFavoritesReceiver;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Starts the first load; the list is only filled later, when the favorites callback
        // arrives.
        updateFavorites(rootView);
        // Receiver for update favorites
        if (updateFavoritesReceiver != null) {
            // Without this, a recreated view would leave the earlier receiver registered, and each
            // settings broadcast would trigger one extra reload per stale receiver.
            NavigationDrawerFragment.getInstance().unregisterReceiver(updateFavoritesReceiver);
        }
        updateFavoritesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // getActivity() is null once the fragment is detached, so a broadcast arriving
                // after that point is ignored.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                // The reload reads getView() when the runnable runs; if the view is gone by then,
                // updateFavorites returns without doing anything.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateFavorites(getView());
                    }
                });
            }

        };
        // Registers the receiver
        NavigationDrawerFragment.getInstance().registerReceiver(updateFavoritesReceiver, new IntentFilter("gr.iqtaxi.client.SETTINGS_UPDATED_ACTION"));
        return rootView;
    }

    /**
     * A null view, as after the view is destroyed, ends the call at once; otherwise the fetched
     * array is handed to mainFunctionAfterGetFavorites.
     */
    private void updateFavorites(View rootView) {
        if (rootView == null)
            return;

        // Final copy so both anonymous callbacks can reach the view.
        final View v = rootView;
        if(Service.isNewAPIAvailable(getActivity())) {
            PoisHandler.sharedInstance(getActivity()).get(new BaseServiceHandler.OnResultReadyListener<POIResults.POI_Response>() {
                @Override
                public void onResultReady(POIResults.POI_Response objectReady, int arg, int resultStatus) {
                    Favorite[] favDTO = objectReady.getFav();
                    mainFunctionAfterGetFavorites(v, favDTO);
                }
            });
        } else {
            // The older handler needs the user's token and delivers the array directly rather than
            // inside a response object.
            FavoritesHandler.sharedInstance().favorites(UserProfileHandler.token(getActivity()), new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
                @Override
                public void onResultsReady(final Favorite[] favoritesArray) {
                    mainFunctionAfterGetFavorites(v, favoritesArray);
                }
            });
        }
    }

    /**
     * Builds the displayed list: home and work placeholders when no set entry of that type exists,
     * then the fetched favorites, then a trailing add entry. The work runs inside rootView.post,
     * so every list change happens on the UI thread whatever thread delivered the callback.
     */
    private void mainFunctionAfterGetFavorites(View rootView, final Favorite[] favoritesArray) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                ListView listView = (ListView) rootView.findViewById(R.id.settingsFavoritesList);
                // Cloned so the placeholders added below never touch the array the handler
                // delivered.
                Favorite[] favorites = ArrayUtils.clone(favoritesArray);

                // If there aren't any favorites
                if (favorites.length == 0) {
                    // With nothing stored, the list is exactly home, work and add, all unset, so
                    // they show grey and without edit or delete icons.
                    favorites = new Favorite[]{new Favorite(getString(R.string.home_address), Favorite.FavoriteType.HOME),
                            new Favorite(getString(R.string.work_address), Favorite.FavoriteType.WORK),
                            new Favorite(getString(R.string.add_favorite), Favorite.FavoriteType.GENERAL)};
                } else {
                    boolean hastHome = false, hasWork = false;

                    // Only favorites that are set count; an unset HOME or WORK entry from the
                    // server still gets a placeholder.
                    for (Favorite favorite : favorites) {
                        if (favorite.isSet()) {
                            if (favorite.getType().equals(Favorite.FavoriteType.HOME)) {
                                hastHome = true;
                            } else if (favorite.getType().equals(Favorite.FavoriteType.WORK)) {
                                hasWork = true;
                            }
                        }
                    }

                    // AddToFavs prepends, and work is added before home, so home ends up first.
                    // For example, [A] with no home or work becomes [W, A], then [H, W, A], and
                    // after the add entry [H, W, A, Add].
                    if (!hasWork) {
                        favorites = AddToFavs(favorites, new Favorite(getString(R.string.work_address), Favorite.FavoriteType.WORK));
                    }

                    if (!hastHome) {
                        favorites = AddToFavs(favorites, new Favorite(getString(R.string.home_address), Favorite.FavoriteType.HOME));
                    }

                    // Unlike AddToFavs this appends, so the add entry is always last.
                    favorites = ArrayUtils.add(favorites, new Favorite(getString(R.string.add_favorite), Favorite.FavoriteType.GENERAL));
                }

                // Captured once so the adapter and both listeners read the same array.
                final Favorite[] fav = favorites;
                // The list is sized to show every row at once: four entries with a 60 px cell
                // height give a 240 px list.
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fav.length * ((int) getActivity().getResources().getDimension(R.dimen.cell_height))));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        Favorite item = (Favorite) parent.getAdapter().getItem(position);
                        goToEditFavorite(item);
                    }
                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                        Favorite item = (Favorite) parent.getAdapter().getItem(position);
                        // Returning true consumes the long press, so the item click that opens the
                        // editor does not fire as well.
                        askToDelete(fav, item);
                        return true;
                    }
                });

                listView.setAdapter(new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return fav.length;
                    }

                    @Override
                    public Favorite getItem(int position) {
                        return fav[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        // Every row reports id 0; the click listeners look items up by position
                        // instead.
                        return 0;
                    }

                    @Override
                    public View getView(int position, View view, ViewGroup parent) {

                        final Favorite favorite = getItem(position);

                        // A recycled row view is reused as is; the text, icon, colour, listeners
                        // and visibility set below are all rewritten for the current item, so
                        // nothing from its previous item remains.
                        if (view == null) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            view = inflater.inflate(R.layout.favorites_cell, null);
                            view.setLayoutParams(new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.cell_height)));
                        }

                        TextView description = (TextView) view.findViewById(R.id.favoritesCellTextView);
                        description.setText(favorite.getDescription());
                        // Unset entries, the placeholders and the add entry, are drawn grey.
                        description.setTextColor(favorite.isSet() ? Color.BLACK : Color.GRAY);
                        ImageView img = (ImageView) view.findViewById(R.id.favoritesCellImageView);
                        img.setImageResource(favorite.getType().getDrawable());

                        (view.findViewById(R.id.favoritesCellEditIcon)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToEditFavorite(favorite);
                            }
                        });

                        (view.findViewById(R.id.favoritesCellDeleteIcon)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                askToDelete(fav, favorite);
                            }
                        });

                        (view.findViewById(R.id.favoritesCellEditDeleteContainer)).setVisibility(favorite.isSet() ? View.VISIBLE : View.GONE);
                        return view;
                    }
                });
            }
        });
    }

    /**
     * Returns a new array one element longer, with addFav at index 0 and the source entries
     * shifted up by one; a null source counts as empty. For example, [A, B] plus X gives [X, A,
     * B].
     */
    private Favorite[] AddToFavs(Favorite[] srcFavs, Favorite addFav) {
        int srcFavsLen = srcFavs == null ? 0 : srcFavs.length;
        Favorite[] dstFavs = new Favorite[srcFavsLen + 1];
        dstFavs[0] = addFav;
        for (int i = 0; i < srcFavsLen; i++) {
            dstFavs[i + 1] = srcFavs[i];
        }
        return dstFavs;
    }

    private void goToEditFavorite(Favorite favorite) {
        // A set favorite is opened for editing and an unset one for creation; both carry the
        // favorite under favoriteKey. sendBroadcastSync runs the local receivers before returning,
        // so they have handled the request before the sidebar visibility changes.
        if (favorite.isSet()) {
            Intent intent = new Intent("gr.iqtaxi.client.EDIT_FAVORITE_ACTION");
            intent.putExtra("favoriteKey", favorite);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        } else {
            Intent intent = new Intent("gr.iqtaxi.client.CREATE_FAVORITE_ACTION");
            intent.putExtra("favoriteKey", favorite);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        }
        NavigationDrawerFragment.change_visibility_side_bar();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateFavoritesReceiver != null) {
            // Registration happens in onCreateView, which first removes any previous receiver; the
            // last one is removed here.
            NavigationDrawerFragment.getInstance().unregisterReceiver(updateFavoritesReceiver);
        }
    }

    private void askToDelete(final Favorite[] fav, final Favorite favorite) {
        // Unset entries cannot be deleted; the call does nothing for them.
        if (favorite.isSet()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The custom layout's title is hidden, and its two buttons are relabelled delete and
            // cancel.
            View dialogView = inflater.inflate(R.layout.custom_alert_standard, null);
            dialogBuilder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            TextView msg = (TextView) dialogView.findViewById(R.id.msg);
            String confirmMsg = getActivity().getString(R.string.favorites_confirm_delete, favorite.getDescription());
            msg.setText(confirmMsg);
            msg.setGravity(Gravity.CENTER);
            Button negativeButton = (Button) dialogView.findViewById(R.id.cancelTaxiNegativeButton);
            Button positiveButton = (Button) dialogView.findViewById(R.id.cancelTaxiPositiveButton);
            positiveButton.setText(R.string.favorites_delete);
            negativeButton.setText(R.string.favorites_cancel);

            final AlertDialog alert = dialogBuilder.create();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new API deletes by id, narrowed to int. FavoritesHandler is then
                    // initialised again before the list reloads.
                    if (Service.isNewAPIAvailable(getActivity())) {
                        PoisHandler.sharedInstance(getActivity()).delete((int) favorite.getId(),
                                new BaseServiceHandler.OnResultReadyListener<UpdateResult.UpdateResponse>() {
                                    @Override
                                    public void onResultReady(UpdateResult.UpdateResponse objectReady, int arg, int resultStatus) {
                                        FavoritesHandler.Init(getActivity());
                                        onFavoritesUpdated();
                                        alert.dismiss();
                                    }
                                });
                    } else {
                        // The older path goes through onFavoriteDeleted. In both paths the dialog
                        // stays open until the server replies.
                        onFavoriteDeleted(favorite, new BaseServiceHandler.OnResultsReadyListener<Favorite>() {
                            @Override
                            public void onResultsReady(Favorite[] favorites) {
                                onFavoritesUpdated();
                                alert.dismiss();
                            }
                        });
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Reloads through the current view; it does nothing once the view is gone.
     */
    public void onFavoritesUpdated() {
        updateFavorites(this.getView());
    }

    /**
     * Deletes through the older handler using the user's token, and passes the listener on to
     * deleteFavorite.
     */
    public void onFavoriteDeleted(Favorite favorite, BaseServiceHandler.OnResultsReadyListener<Favorite> onResultsReadyListener) {
        FavoritesHandler.sharedInstance().deleteFavorite(UserProfileHandler.token(getActivity()), favorite, onResultsReadyListener);
    }

}
