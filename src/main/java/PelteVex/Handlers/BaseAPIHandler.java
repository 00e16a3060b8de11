package PelteVex.Handlers;

import android.content.Context;

import misc.BaseServiceHandler;

/**
 * Base of the REST handlers. BaseServiceHandler already builds the Retrofit service on the
 * settings' web_server_url (the service paths start with "api/") and holds the context, progress
 * dialog and error handling, so nothing differs here but the name the handlers use.
 */
public abstract class BaseAPIHandler<T> extends BaseServiceHandler<T> {
    /**
     * Only passes the context on; each subclass names its Retrofit interface through serviceClass.
     */
    public BaseAPIHandler(Context context) {
        super(context);
    }
}
