/*
 * Lists videos with a round thumbnail decoded from each item's thumbnail file, the file name, its
 * size read from disk in megabytes, and a formatted duration. Tapping a row writes the chosen name
 * and path into static fields on Storage and only then calls onVideoSelected. That callback
 * carries no arguments, so the listener must read Storage to learn the choice. The click handler
 * is attached during each bind and captures that bind's index. formatFileSize gives megabytes
 * rounded to two places, and the static formatByteCount scales a byte count to SI or binary units.
 */
package jsk.studio.videocutter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.model.GalleryItem;
import jsk.studio.videocutter.util.Storage;
import jsk.studio.videocutter.util.TimeFormat;

public class GalleryAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<GalleryItem> videos = new ArrayList<>();
    File file;

    OnGalleryActionListener listener;

    /// Listener for on video selected
    public interface OnGalleryActionListener {
        void onVideoSelected();
    }

    /// Constructor to set value in this class Object
    public GalleryAdapter( Context context, ArrayList<GalleryItem> videos, OnGalleryActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    // Override method to create view_holder Object
    @Override
    public GalleryViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item, viewGroup, false);

        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        GalleryAdapter.GalleryViewHolder viewHolder = (GalleryAdapter.GalleryViewHolder) holder;

        final GalleryItem item = videos.get(i);

        // decodeFile yields null for a missing or unreadable thumbnail, and setImageBitmap takes
        // that as clearing the image.
        Bitmap thumb = BitmapFactory.decodeFile(new File(item.thumbPath).getAbsolutePath());

        viewHolder.thumbnail.setImageBitmap(thumb);

        // This field is shared and overwritten on every bind, so it only describes the row bound
        // last.
        file = new File(item.path);

        Log.i("vbnm", "onBindViewHolder: "+file.getName());
        viewHolder.nameView.setText(file.getName());

        String size = formatFileSize(file);
        viewHolder.sizeView.setText(size);

        // item.size must hold a whole-number byte count; Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        formatByteCount(Long.parseLong(item.size), true);
        String duration = "";
        // A null duration leaves the label empty; otherwise the value must parse as an int before
        // TimeFormat formats it.
        if ( item.duration != null  ) {
            duration = TimeFormat.formatDuration(Integer.parseInt(item.duration));
        }

        viewHolder.durationView.setText(duration);

        viewHolder.position = i;

        // A new listener replaces the old one on every bind, so a recycled row always reports the
        // index it was last bound to.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fullPath = videos.get(i).path;
                // For "/sdcard/DCIM/a.mp4" the last '/' sits at 12, index becomes 13, and the name
                // is "a.mp4".
                int index = fullPath.lastIndexOf("/")+1;

                String name = fullPath.substring(index);
                // Storage is filled before the callback, so the listener already sees the new name
                // and path.
                Storage.selectedVideoName = name;
                Storage.selectedVideoPath = fullPath;

                listener.onVideoSelected();
            }
        });

    }

    // class for viewholder
    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        CircleImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        TextView durationView;
        LinearLayout itemLayout;

        int position;

        public GalleryViewHolder( View itemView ) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.itemofvideo);
            thumbnail = itemView.findViewById(R.id.thumbImage);

            nameView = itemView.findViewById(R.id.filename);
            nameView.setSelected(true);

            durationView = itemView.findViewById(R.id.fileduration);
            durationView.setSelected(true);

            sizeView = itemView.findViewById(R.id.filesize);
            sizeView.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private String formatFileSize(File file) {
        // File.length is 0 for a missing file, which gives "0.0 MB". For example, 1,500,000 bytes
        // is 1464.84 KB, which is 1.4305 MB; rounding the hundredfold value gives 1.43 MB.
        double kb = (double)file.length()/1024;
        double mb = kb/1024;

        mb = Math.round(mb * 100.0) / 100.0;
        return mb + " MB";
    }

    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest whole power of unit not above bytes, and charAt(exp-1) picks its
        // prefix letter. With si, 1,500,000 gives a log ratio of about 2.06, so exp is 2, the
        // prefix is 'M', and the result is "1.5 MB". Without si, 2048 gives exp 1, "Ki", and "2.0
        // KiB". Values under the unit return as plain bytes, e.g. "999 B".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
