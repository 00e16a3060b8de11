/*
 * Base for spinner adapters whose first row is a title, followed by one row per element of a fixed
 * array. Subclasses supply the title text, build an item view, and fill it on each bind. The base
 * decides when a recycled view can be reused and sets the size of each kind of row.
 */
package Adapters;

import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.iqs.leadertaxi_client.R;

import java.lang.ref.WeakReference;

public abstract class SpinnerAdapter<T> extends BaseAdapter {

    private final T[] data;

    /**
     * Held weakly, so getContext returns null once the context has been collected.
     */
    private final WeakReference<Context> context;

    public SpinnerAdapter(Context context, T[] data) {

        this.data = data;
        this.context = new WeakReference<Context>(context);
    }

    @Override
    public final int getCount() {

        // the first (0) position is for the title
        return data.length + 1;
    }

    @Override
    public T getItem(int position) {

        // Position 0 is the title and has no item; position n maps to data[n - 1], so position 1
        // is data[0].
        return position == 0 ? null : data[position - 1];
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // The tag records whether a view was built as the title. A title view offered for position
        // 3 has tag true, which is not equal to false, so a new item view is built; a view with no
        // tag is reused as it is.
        if (convertView == null || (convertView.getTag() != null && !convertView.getTag().equals(position == 0))) {

            if (position == 0) {

                TextView title = new TextView(context.get());
                convertView = title;
                title.setTextColor(0xFF000000);
                title.setTextAppearance(context.get(), android.R.style.TextAppearance_Small);
                title.setText(title(context.get()));
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {

                convertView = constructView(context.get(), getItem(position), position);
            }

            // The title row's height wraps its text, while item rows use the generic_button_dim
            // dimension, cut to whole pixels by the int cast.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) context.get().getResources().getDimension(R.dimen.generic_button_dim)));
        }

        // Set on every call, so a reused view also carries the kind of row it now shows.
        convertView.setTag(position == 0);

        // the first position is the title position, which should not be renderer (in the field)
        if (position > 0) {

            modifyViewForItem(convertView, getItem(position), position);
        }

        return convertView;
    }

    protected abstract Spanned title(Context context);

    protected abstract View constructView(Context context, T data, int position);

    /**
     * Called on every bind of an item row, new or reused, and after constructView whenever a new
     * view was built.
     */
    protected abstract void modifyViewForItem(View convertView, T data, int position);

    public Context getContext() {

        return context.get();
    }
}
