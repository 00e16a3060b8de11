/*
 * Lists the apps that can take a share, each shown with the label and icon read through the
 * PackageManager from its ResolveInfo, reusing rows the list hands back.
 */
package Adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

public class ShareAdapter extends ArrayAdapter {

    /**
     * The same list object is passed to the superclass, so both read the same items and count.
     */
    private ArrayList<ResolveInfo> share_apps;

    private Activity custom_context;

    public ShareAdapter(Activity context, int textViewResourceId, ArrayList<ResolveInfo> apps) {

        super(context, textViewResourceId, apps);
        this.share_apps = apps;
        custom_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResolveInfo app = share_apps.get(position);


        Log.i("IQTaxi",String.valueOf(position));

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.share_row, parent, false);

        }

        TextView name = (TextView) convertView.findViewById(R.id.share_name);
        ImageView img = (ImageView) convertView.findViewById(R.id.share_image);

        // The label and icon come from the whole application, not the matched activity, and are
        // loaded on every bind, so a reused row never keeps the previous app's label or icon.
        name.setText(app.activityInfo.applicationInfo.loadLabel(getContext().getPackageManager()));
        img.setImageDrawable(app.activityInfo.applicationInfo.loadIcon(getContext().getPackageManager()));

        return convertView;
    }

}
