/*
 * Shows each Campaign as a campaign_row holding the campaign name and an image that Picasso loads
 * from the campaign's image source into the row's ImageView. The UserRank given to the constructor
 * is stored next to the campaign list.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gr.iqs.leadertaxi_client.R;

import java.util.ArrayList;

import objects.Campaign;
import objects.UserRank;

public class CampaignsAdapter extends ArrayAdapter
{
    /**
     * The same list passed to the superclass, read by position in getView.
     */
    private ArrayList<Campaign> campaigns;
    private UserRank user_rank;

    public CampaignsAdapter(Context custom_context, int resource, ArrayList<Campaign> c_campaigns, UserRank rank)
    {
        super(custom_context,resource,c_campaigns);

        campaigns = c_campaigns;
        user_rank = rank;
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup parent)
    {
        Campaign selected_campaign = campaigns.get(position);
        View custom_view = convert_view;
        if(custom_view == null)
            custom_view = LayoutInflater.from(getContext()).inflate(R.layout.campaign_row,parent,false);

        TextView campaign_name = (TextView)custom_view.findViewById(R.id.campaign_name);
        ImageView campaign_img = (ImageView)custom_view.findViewById(R.id.campaign_image);

        campaign_name.setText(selected_campaign.getCampaignName());

        // Picasso loads asynchronously and ties the request to the ImageView, so on a recycled row
        // this load replaces any earlier one still pending for that view.
        Picasso.with(getContext()).load(selected_campaign.getCampaignImg()).into(campaign_img);

        return custom_view;
    }
}
