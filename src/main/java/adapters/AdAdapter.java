/*
 * Binds a list of AdItem entries to RecyclerView rows and passes taps on to a listener the caller
 * supplies. The constructor stores the context, the list and the listener. onCreateViewHolder
 * inflates ads_item_layout, and ViewHolder finds the image and name views once per row.
 * onBindViewHolder then fills those views, loading the image URL through Glide. The list is stored
 * by reference, not copied, so the caller must call the adapter's notify methods after changing
 * it.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetia.photogallery.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import models.AdItem;

/**
 * The rows of the "more apps" list: the app's image and name; a tap reports the row's position.
 */
public class AdAdapter extends RecyclerView.Adapter<AdAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped row, which the caller maps back into its own
     * list.
     */
    public interface OnAdClickListener {
        void onAdClick(int position);
    }

    private Context context;
    private ArrayList<AdItem> items;
    private OnAdClickListener listener;

    public AdAdapter(Context context, ArrayList<AdItem> items, OnAdClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ads_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AdItem item = items.get(position);
        holder.txtAdName.setText(item.getName());
        // Glide binds the load to the context and shows the placeholder drawable until the image
        // at the item's URL arrives.
        Glide.with(context).load(item.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.imgAd);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than using the bound position, so
                // the reported index reflects inserts or removals made after binding. It can be
                // RecyclerView.NO_POSITION while a layout update is pending.
                listener.onAdClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAd;
        TextView txtAdName;

        ViewHolder(View itemView) {
            super(itemView);
            imgAd = itemView.findViewById(R.id.imgAd);
            txtAdName = itemView.findViewById(R.id.txtAdName);
        }
    }
}
