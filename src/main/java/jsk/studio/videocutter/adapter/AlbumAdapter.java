/*
 * Shows albums as rows, each with a cover image decoded from the album's cover file, its name, its
 * video count, and a border that marks the selected album. A tap hands the Album and its position
 * to the listener given at construction. The caller then decides whether to call selectItem, which
 * clears every album's flag, sets one, and redraws all rows. Selection is kept in the Album
 * objects themselves, so each bind reads it back, and setAlbums swaps in a fresh list holding the
 * given albums.
 */
package jsk.studio.videocutter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.model.Album;

public class AlbumAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up after a notify; setAlbums instead builds a new list.
     */
    ArrayList<Album> albums = new ArrayList<>();
    public List<String> selectedPaths = new ArrayList<>();
    private int selectedIndex = 0;

    // listener to click the item
    AlbumAdapter.OnVideoClickListener listener;

    // interface to use item click listener from different form so make a public
    public interface OnVideoClickListener {
        void onAlbumClick(Album album, int index);
    }

    /// create constructor for creating adapter class obj.
    public AlbumAdapter( Context context, ArrayList<Album> albums,  AlbumAdapter.OnVideoClickListener listener ) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    // class for viewholder
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        CircleImageView thumbnail;
        TextView titleView;
        TextView countView;
        LinearLayout albumItem;
        LinearLayout itemContainer;

        /// constructor for view holder
        public AlbumViewHolder( View itemView ) {
            super(itemView);

            // get Id for textview and imageview
            albumItem = itemView.findViewById(R.id.itemOfAlbum);

            thumbnail = itemView.findViewById(R.id.gcImageViewService);

            titleView = itemView.findViewById(R.id.gcTextViewServiceTitle);
            titleView.setSelected(true);

            countView = itemView.findViewById(R.id.gcTextCounter);
            countView.setSelected(true);

            itemContainer = itemView.findViewById(R.id.ll_item);


            albumItem.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's adapter position at click time rather than the bound
                    // index, so the reported album matches the row's current place after inserts
                    // or moves.
                    listener.onAlbumClick(albums.get(getAdapterPosition()), getAdapterPosition());
                }
            } );

        }
    }

    /// create view_holder for recycleview
    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i ) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_item, viewGroup, false);

        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        AlbumAdapter.AlbumViewHolder viewHolder = (AlbumAdapter.AlbumViewHolder) holder;

        // decodeFile returns null when the file is missing or can't be decoded, and the branch
        // below turns that into the directory icon.
        Bitmap thumb = BitmapFactory.decodeFile(new File(albums.get(i).getCoverPath()).getAbsolutePath());



        if (thumb != null) {
            viewHolder.thumbnail.setImageBitmap(thumb);
        } else {
            viewHolder.thumbnail.setImageResource(R.drawable.ic_directory);
        }

        viewHolder.titleView.setText(albums.get(i).getName());

        // For example, a count of 3 gives "3 Video".
        viewHolder.countView.setText(albums.get(i).getCount() + " Video");

        viewHolder.albumItem.setTag(albums.get(i));

        // Both branches set a background because holders are recycled; without the else branch a
        // reused row would keep the selected stroke of the album it showed before.
        if (albums.get(i).isSelected()) {
            viewHolder.itemContainer.setBackground(context.getResources().getDrawable(R.drawable.stroke));
        } else {
            viewHolder.itemContainer.setBackground(context.getResources().getDrawable(R.drawable.stroke_normal));
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * index must be within 0..size-1, or albums.get throws. Clearing every flag first means this
     * method never leaves more than one album marked.
     */
    public void selectItem( int index) {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setSelected(false);
        }

        albums.get(index).setSelected(true);

        // Rebinds every row, so the old and new selection borders both update.
        notifyDataSetChanged();
    }

    public void setAlbums( List<Album> albums) {
        this.albums = new ArrayList<>();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }
}
