/*
 * Keeps the user's favorites in step with the server through a Retrofit service, and holds a copy
 * of the list in memory. Each network method first shows a progress dialog and sends its request
 * only once that dialog is on screen. Success dismisses the dialog and hands an array to the
 * listener. HTTP errors, empty bodies, server-reported errors and transport failures all go to
 * handleError under the same dialog title. favorites() serves the cache or fills it through
 * getFavorites, createFavorite can append to it, deleteFavorite can shrink or drop it, and
 * editFavorite leaves it as it is.
 */
package misc;

import android.content.Context;
import android.content.DialogInterface;

import favorites.DeleteFavoriteResponse;
import favorites.EditFavoriteResponse;
import favorites.FavoritesService;
import favorites.GetFavoritesResponse;

import gr.iqs.leadertaxi_client.R;

import objects.Favorite;

import org.apache.commons.lang3.ArrayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesHandler extends BaseServiceHandler<FavoritesService> {

    /**
     * Call-type values sent with each request. Create and edit both use the set value and differ
     * only in whether an id is passed.
     */
    private static final String CALLTYPE_POI_GET = "poi_get";
    private static final String CALLTYPE_POI_SET = "poi_set";
    private static final String CALLTYPE_POI_DEL = "poi_del";

    @Override
    protected Class serviceClass() { return FavoritesService.class; }

    /**
     * Set only by Init, so sharedInstance() returns null until Init has run; a second Init
     * replaces the handler together with its cache.
     */
    private static FavoritesHandler mInstance;

    /**
     * Null until favorites() stores a fetched result. While it is null, the next favorites() call
     * goes to the server.
     */
    private Favorite[] favorites;

    public static void Init(Context context) {
        mInstance = new FavoritesHandler(context);
    }

    public FavoritesHandler(Context context) {
        super(context);
    }

    public static FavoritesHandler sharedInstance() {
        return mInstance;
    }

    /**
     * Path part passed to every service call, read from string resources each time.
     */
    private String url() {
        return getContext().getString(R.string.postfix_url);
    }

    /**
     * A non-null cache, even an empty array, answers at once with no dialog or request. Otherwise
     * the fetched array is stored before the caller's listener runs, so later calls reuse it. If
     * the server returns a null list, the cache stays null and the next call fetches again.
     */
    public void favorites(String token, final OnResultsReadyListener<Favorite> onFavoritesReadyListener) {
        if(favorites != null) {
            onFavoritesReadyListener.onResultsReady(favorites);
            return;
        }

        getFavorites(token, new OnResultsReadyListener<Favorite>() {
            @Override
            public void onResultsReady(Favorite[] results) {
                FavoritesHandler.this.favorites = results;
                onFavoritesReadyListener.onResultsReady(results);
            }
        });
    }


    /**
     * Always goes to the server and never touches the cache; only favorites() stores what this
     * returns.
     */
    public void getFavorites(final String token, final OnResultsReadyListener<Favorite> onFavoritesReadyListener) {
        showProgress(R.string.fetching_favorites, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getService().getFavorites(url(), CALLTYPE_POI_GET, token).enqueue(new Callback<GetFavoritesResponse>() {
                    @Override
                    public void onResponse(Call<GetFavoritesResponse> call, Response<GetFavoritesResponse> response) {
                        // A non-2xx status keeps this generic text. A 2xx with no body, or with a
                        // body that reports failure, uses the HTTP status message instead. Only a
                        // successful body reaches the listener.
                        String errorMessage = getContext().getString(R.string.generic_error_message);
                        if (response.isSuccessful()) {
                            GetFavoritesResponse favoritesResponse = response.body();
                            if (favoritesResponse == null || !favoritesResponse.isSuccessful()) {
                                errorMessage = response.message();
                            } else  {
                                if (favoritesResponse.isSuccessful()) {
                                    dismissProgress();
                                    onFavoritesReadyListener.onResultsReady(favoritesResponse.getFavorites());
                                    return;
                                }
                                errorMessage = favoritesResponse.getError();
                            }
                        }
                        handleError(R.string.fetching_favorites, errorMessage, onFavoritesReadyListener);
                    }

                    @Override
                    public void onFailure(Call<GetFavoritesResponse> call, Throwable t) {
                        // Transport failures such as no connection, a timeout or an unreadable
                        // body pass on the exception's message.
                        handleError(R.string.fetching_favorites, t.getLocalizedMessage(), onFavoritesReadyListener);
                    }
                });
            }
        });
    }

    /**
     * With storeChanges false the record is still created on the server, but the cache is
     * untouched and the listener gets the cache as it stands, which may be null.
     */
    public void createFavorite(final String token, final Favorite favorite, final boolean storeChanges, final OnResultsReadyListener<Favorite> onFavoritesReadyListener) {
        showProgress(R.string.creating_favorite, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Coordinates go out as integer millionths of a degree, truncated toward zero, so
                // 37.9838109 becomes 37983810. The last argument is null here, where editFavorite
                // passes the existing id.
                getService().editFavorite(url(), CALLTYPE_POI_SET, token, favorite.getCategory(), favorite.getDescription(),
                        favorite.getAddress(), (int)(favorite.getLatitude() * 1E6), (int)(favorite.getLongitude() * 1E6), null)
                        .enqueue(new Callback<EditFavoriteResponse>() {
                            @Override
                            public void onResponse(Call<EditFavoriteResponse> call, Response<EditFavoriteResponse> response) {
                                String errorMessage = getContext().getString(R.string.generic_error_message);
                                if (response.isSuccessful()) {
                                    EditFavoriteResponse editFavoriteResponse = response.body();
                                    if (editFavoriteResponse == null) {
                                        errorMessage = response.message();
                                    } else  {
                                        if (editFavoriteResponse.isSuccessful()) {
                                            dismissProgress();
                                            if (storeChanges) {
                                                // The server-assigned id is copied onto the caller's
                                                // object before that object enters the cache, so a
                                                // later deleteFavorite on the same object sends this
                                                // id. ArrayUtils.add on a null cache yields a
                                                // one-element array.
                                                favorite.setId(editFavoriteResponse.getId());
                                                favorites = ArrayUtils.add(favorites, favorite);
                                            }
                                            onFavoritesReadyListener.onResultsReady(favorites);
                                            return;
                                        }
                                        errorMessage = editFavoriteResponse.getError();
                                    }
                                }
                                handleError(R.string.creating_favorite, errorMessage, onFavoritesReadyListener);
                            }

                            @Override
                            public void onFailure(Call<EditFavoriteResponse> call, Throwable t) {
                                handleError(R.string.creating_favorite, t.getLocalizedMessage(), onFavoritesReadyListener);
                            }
                        });
            }
        });
    }

    /**
     * Sends the same set call as createFavorite but adds the id as a string, so 42 becomes "42".
     * On success the listener receives the cached array as it already was, which is null if
     * favorites() has not filled it.
     */
    public void editFavorite(final String token, final Favorite updatedFavorite, final OnResultsReadyListener<Favorite> onFavoritesReadyListener) {
        showProgress(R.string.updating_favorite, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getService().editFavorite(url(), CALLTYPE_POI_SET, token, updatedFavorite.getCategory(), updatedFavorite.getDescription(),
                        updatedFavorite.getAddress(), (int)(updatedFavorite.getLatitude() * 1E6), (int)(updatedFavorite.getLongitude() * 1E6),
                        String.valueOf(updatedFavorite.getId()))
                        .enqueue(new Callback<EditFavoriteResponse>() {
                            @Override
                            public void onResponse(Call<EditFavoriteResponse> call, Response<EditFavoriteResponse> response) {
                                String errorMessage = getContext().getString(R.string.generic_error_message);
                                if (response.isSuccessful()) {
                                    EditFavoriteResponse editFavoriteResponse = response.body();
                                    if (editFavoriteResponse == null) {
                                        errorMessage = response.message();
                                    } else  {
                                        if (editFavoriteResponse.isSuccessful()) {
                                            dismissProgress();
                                            onFavoritesReadyListener.onResultsReady(favorites);
                                            return;
                                        }
                                        errorMessage = editFavoriteResponse.getError();
                                    }
                                }
                                handleError(R.string.updating_favorite, errorMessage, onFavoritesReadyListener);
                            }

                            @Override
                            public void onFailure(Call<EditFavoriteResponse> call, Throwable t) {
                                handleError(R.string.updating_favorite, t.getLocalizedMessage(), onFavoritesReadyListener);
                            }
                        });
            }
        });
    }

    public void deleteFavorite(final String token, final Favorite favorite, final OnResultsReadyListener<Favorite> onFavoritesReadyListener) {
        showProgress(R.string.deleting_favorite, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only the id goes to the server; the local object is used again afterwards to
                // find its entry in the cache.
                getService().deleteFavorite(url(), CALLTYPE_POI_DEL, token, favorite.getId()).
                        enqueue(new Callback<DeleteFavoriteResponse>() {
                            @Override
                            public void onResponse(Call<DeleteFavoriteResponse> call, Response<DeleteFavoriteResponse> response) {
                                String errorMessage = getContext().getString(R.string.generic_error_message);
                                if (response.isSuccessful()) {
                                    DeleteFavoriteResponse deleteFavoriteResponse = response.body();
                                    if (deleteFavoriteResponse == null) {
                                        errorMessage = response.message();
                                    } else  {
                                        if (deleteFavoriteResponse.isSuccessful()) {
                                            dismissProgress();
                                            // The cache shrinks only when the server reports
                                            // exactly one record changed. A favorite not found in
                                            // it by equals() drops the cache, so the next
                                            // favorites() call fetches the list again.
                                            if (deleteFavoriteResponse.getRecsUpdated() == 1) {
                                                // ArrayUtils.indexOf returns -1 for a null cache as
                                                // well, which takes the drop path. A cache of three
                                                // with the favorite at index 1 becomes a cache of
                                                // two.
                                                int index = ArrayUtils.indexOf(favorites, favorite);
                                                favorites = index < 0 ? null : ArrayUtils.remove(favorites, index);
                                            }
                                            // With any other record count the cache is left as it
                                            // was, and the listener still gets it.
                                            onFavoritesReadyListener.onResultsReady(favorites);
                                            return;
                                        }
                                        errorMessage = deleteFavoriteResponse.getError();
                                    }
                                }
                                // Reached for a non-2xx status, a missing body or an error
                                // reported by the server.
                                handleError(R.string.deleting_favorite, errorMessage, onFavoritesReadyListener);
                            }

                            @Override
                            public void onFailure(Call<DeleteFavoriteResponse> call, Throwable t) {
                                handleError(R.string.deleting_favorite, t.getLocalizedMessage(), onFavoritesReadyListener);
                            }
                        });
            }
        });
    }
}
