/*
 * Shows saved video files as cards. Each card has an image that Glide loads from the file path and
 * a file name cut from that path. Tapping a card opens MyCreationFullScreenActivity with that path
 * in the "video" extra. The paths list is public and held by reference, so callers that change it
 * must notify the adapter themselves.
 */
package jsk.studio.videocutter.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.activity.MyCreationFullScreenActivity;

public class CreationAdapter extends RecyclerView.Adapter {

    Context context;
    public ArrayList<String> paths = new ArrayList<>();
    int selectedIndex = 0;

    public CreationAdapter( Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public class CreationViewHolder extends RecyclerView.ViewHolder {
        ImageView frameView;
        TextView nameView;
        CardView cardView;

        public CreationViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.itemofframe);

            frameView = view.findViewById(R.id.frame);
            nameView = view.findViewById(R.id.filename);
            nameView.setSelected(true);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyCreationFullScreenActivity.class);
                    // The path travels under the "video" key, and the full-screen activity has to
                    // read the same key to find the file.
                    intent.putExtra("video", paths.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public CreationViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_my_creation_item, viewGroup, false);
        return new CreationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CreationViewHolder holder = (CreationViewHolder) viewHolder;

        if (paths.size() == 0) {
            Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
        }

        Glide.with(context).load(paths.get(i)).centerCrop().into(holder.frameView);

        // Keeps only the text after the last '/', e.g. "/storage/out/clip.mp4" gives "clip.mp4".
        // With no slash, lastIndexOf returns -1, the start becomes 0, and the whole path is shown.
        holder.nameView.setText(paths.get(i).substring(paths.get(i).lastIndexOf('/') + 1));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
