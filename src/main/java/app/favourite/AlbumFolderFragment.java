/*
 * Shows a grid of albums taken from the shared AppData.albums list and opens an album's screen on
 * a tap. onCreateView inflates the layout and calls setupGrid, which attaches AlbumAdapter.
 * onResume then runs ScanTask, which reloads and sorts the shared data on a worker thread behind a
 * progress dialog and refreshes the adapter when it finishes. The startActivity override sets the
 * static intentFired flag, which lets onResume skip that rescan on return from a launched screen
 * and only redraw. sortAlbums needs onCreateView to have run first, since it uses activity and
 * adapter.
 */
package app.favourite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetia.photogallery.Classes.ImageALbumClass;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.R;

import java.io.File;
import java.util.ArrayList;

import model.Album;

/**
 * The Album tab: one tile per folder of AppData.albums (cover, name, count). A tile opens the
 * album's screen; its more-button shows the album's detail.
 */
public class AlbumFolderFragment extends Fragment {
    /**
     * Static, so the flag is shared by every instance of this fragment. The startActivity override
     * sets it and onResume() clears it.
     */
    private static boolean intentFired = false;
    private GridView gridView;
    private Activity activity;
    private AlbumAdapter adapter;

    /**
     * Must run after gridView and activity are set in onCreateView. The adapter starts with a copy
     * of whatever AppData.albums holds at this moment, which may be empty until the first ScanTask
     * finishes.
     */
    private void setupGrid() {
        Log.i("Gallery", "AlbumFolderFragment Loading");
        adapter = new AlbumAdapter(activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes AppData.albums, in the order the adapter copied it.
                Album album = AppData.albums.get(position);
                Intent intent = new Intent(getActivity(), ImageALbumClass.class);
                intent.putExtra(AppData.KEY_ALBUM_INDEX, position);
                intent.putExtra(AppData.KEY_ALBUM_NAME, album.getName());
                // The album's folder: the parent of its cover item.
                intent.putExtra(AppData.KEY_ALBUM_PATH, new File(album.getPath()).getParent());
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the task and the adapter, which use it as their context.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_moment1, container, false);
        gridView = view.findViewById(R.id.gvTimeLineItem);

        // setNestedScrollingEnabled is only available from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        setupGrid();
        return view;
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i("Gallery", "Fire Intent");
        // Set before super.startActivity, so the flag is already true when this fragment's
        // onResume runs on return.
        intentFired = true;
        super.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescan only when not coming back from an activity this fragment started
        if (!intentFired) {
            // The first resume always takes this path, because the flag starts false, so the
            // grid's first real contents come from this scan.
            new ScanTask().execute();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Cleared on every resume, so only the one return right after a launch skips the scan. A
        // later resume from anywhere else rescans.
        intentFired = false;
    }

    /**
     * Re-sorts the albums by the "albumsortType" preference and redraws the grid.
     */
    public void sortAlbums() {
        // activity and adapter are both null before onCreateView runs, so this must not be called
        // earlier.
        MediaUtils.sortAlbumsFromPrefs(activity);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads media and albums, sorts the albums, then refreshes the grid behind a blocking
     * progress dialog.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built and shown on the main thread before the background work starts. Being
            // non-cancelable, it stays up until onPostExecute dismisses it.
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The three steps run in order on the worker thread. Any exception is printed and
            // swallowed, so onPostExecute still dismisses the dialog and the grid redraws with
            // whatever the shared lists hold at that point.
            try {
                MediaUtils.loadMediaItems(activity);
                MediaUtils.loadAlbums(activity);
                MediaUtils.sortAlbumsFromPrefs(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismiss(progressDialog);
            // adapter is null if setupGrid never ran. Otherwise notifyDataSetChanged also takes a
            // fresh copy of AppData.albums before redrawing.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws a copy of AppData.albums taken at each notifyDataSetChanged: the scan refills the
     * shared list off the main thread, while the grid may lay out.
     */
    private class AlbumAdapter extends BaseAdapter {
        Context context;
        /**
         * The copy taken at construction. It is replaced wholesale on each notifyDataSetChanged
         * and never edited in place.
         */
        ArrayList<Album> albums = new ArrayList<>(AppData.albums);

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void notifyDataSetChanged() {
            // The copy is taken before super.notifyDataSetChanged, so the grid's next getCount and
            // getView calls see the new list.
            albums = new ArrayList<>(AppData.albums);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Album; the click listener reads AppData.albums
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no state from a
            // recycled row can carry over between albums.
            View view = LayoutInflater.from(context).inflate(R.layout.moment_album_adapter, parent, false);

            // The cover is loaded from the album's path, scaled to 250 by 250, with the
            // placeholder shown while it loads.
            com.bumptech.glide.Glide.with(context).load(albums.get(position).getPath()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder).override(250, 250)).into((ImageView) view.findViewById(R.id.imgCover));
            ((TextView) view.findViewById(R.id.txtAlbum)).setText(albums.get(position).getName());
            ((TextView) view.findViewById(R.id.txtCount)).setText("(" + albums.get(position).getCount() + ")");

            // position is final and captured, so the more button shows the detail of the album
            // drawn in this row, from the copy current when the row was bound.
            view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MediaUtils.showAlbumDetail(context, albums.get(position));
                }
            });
            return view;
        }
    }
}
