/*
 * Lists apps as cards, each with a name and a logo that Glide loads from the item's logo URL.
 * Tapping a card starts an ACTION_VIEW intent on the item's link, so any installed app that
 * handles that URI opens it. If none does, the ActivityNotFoundException is caught and a toast is
 * shown instead. The inflater is built once from the constructor's context and reused for every
 * row.
 */
package jsk.studio.videocutter.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import jsk.studio.videocutter.model.AppItem;

public class AppAdapter extends RecyclerView.Adapter{

    Context context;

    ArrayList<AppItem> apps = new ArrayList<>();

    LayoutInflater inflater;

    /**
     * Overwritten on each onCreateViewHolder call, so it only ever refers to the most recently
     * inflated row.
     */
    View inflatedView;

    public AppAdapter( Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    class AppViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        ImageView logoView;
        CardView cardView;

        public AppViewHolder( View view )
        {
            super(view);

            nameView = view.findViewById(R.id.txtname);
            logoView = view.findViewById(R.id.imglogo);
            cardView = view.findViewById(R.id.cvApp);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the link belongs to whatever item the
                    // card shows now.
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())
                        ));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /// create the view holder for the recycle view
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        inflatedView = inflater.inflate(R.layout.list_appstore, viewGroup, false);

        return new AppViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AppViewHolder holder = (AppViewHolder) viewHolder;

        holder.nameView.setText(apps.get(i).getName());

        // centerCrop fills the view and crops any overflow, crossFade fades the logo in, and the
        // launcher icon fills the view while the logo loads.
        Glide.with(context).load(apps.get(i).getLogoUrl()).centerCrop().crossFade().placeholder(R.mipmap.ic_launcher).into(holder.logoView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
