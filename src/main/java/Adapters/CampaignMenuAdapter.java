/*
 * Shows each CampaignMenuChoice as a campaign_menu_row whose campaign_menu_name text view holds
 * the choice's name.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.CampaignMenuChoice;

public class CampaignMenuAdapter extends ArrayAdapter<CampaignMenuChoice>
{
    private ArrayList<CampaignMenuChoice> choices;

    public CampaignMenuAdapter(Context context,int resource, ArrayList<CampaignMenuChoice> objects)
    {
        super(context,resource,objects);

        choices = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The view returned by super.getView is not used; the row returned is either the recycled
        // view or a newly inflated campaign_menu_row.
        super.getView(position,convertView,parent);
        View custom_view = convertView;
        if(custom_view == null)
            custom_view = LayoutInflater.from(getContext()).inflate(R.layout.campaign_menu_row,parent,false);
        CampaignMenuChoice getposition = choices.get(position);
        // A null entry, or a layout without campaign_menu_name, leaves the row's text unchanged,
        // which on a recycled row is the previous choice's name.
        if (getposition != null)
        {
            TextView el = (TextView) custom_view.findViewById(R.id.campaign_menu_name);
            if (el != null)
            {
                el.setText(getposition.getName());
            }
        }

        return custom_view;
    }
}
