/*
 * Adapts a list of Album objects for a ListView, showing only each album's name in
 * folder_item_layout. getItem returns the Album itself and getItemId returns the position. The
 * list is stored by reference, so changes made to it appear only after notifyDataSetChanged.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetia.photogallery.R;

import java.util.ArrayList;

import model.Album;

/**
 * The rows of the copy/move dialog: one album each, by name.
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> albums;

    public FolderAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a recycled row only has its
        // text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtFolderName)).setText(albums.get(position).getName());
        return convertView;
    }
}
