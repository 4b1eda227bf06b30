/*
 * Binds the shared effect list to the staggered two-column grid. Each card shows the effect's
 * display name and its main thumbnail through Glide. Each card gets a height that depends on its
 * position, which creates the staggered look. A lock overlay is shown wherever Utils.checkStatus
 * marks the position as locked.
 */
package com.miverio.photoanimationeffects;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;
import com.miverio.photoanimationeffects.connection.Effect;

import java.util.ArrayList;

public class SampleAdapter extends
        RecyclerView.Adapter<SampleAdapter.MyViewHolder> {

    Context context;
    /**
     * The screen width in pixels. Each card is half of it wide, one of the two columns.
     */
    int itemSize;
    ArrayList<Effect> effects;
    Boolean isConnected;
    ConnectionDetector connectionDetector;

    public SampleAdapter(Context context, ArrayList<Effect> effects, int itemSize) {
        this.context = context;
        this.effects = effects;
        this.itemSize = itemSize;
        connectionDetector = new ConnectionDetector(context);
        isConnected = connectionDetector.isConnectingToInternet();
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

        // Only the part before "&" is shown, matching how the offline scan names its folders.
        myViewHolder.nameText.setText(effects.get(position).getName().split("&")[0]);
        Log.e("thumb path...", " " + effects.get(position).getMainThumb());
        // While loading, the stub is shown. On error, the launcher icon replaces it.
        Glide.with(context)
                .load(effects.get(position).getMainThumb())
                .placeholder(R.drawable.ic_stub).
                error(R.mipmap.ic_launcher).into(myViewHolder.image);

        // The first three heights differ so the two columns start out of step. For example,
        // itemSize 1080 gives 648 here, 694 for position 1 and 660 for the rest.
        if (position == 0) {
            myViewHolder.image.getLayoutParams().height = (itemSize / 2)
                    + (itemSize / 10);
            myViewHolder.image.getLayoutParams().width = itemSize / 2;

            myViewHolder.whitespaceLayout.getLayoutParams().height = (itemSize / 2)
                    + (itemSize / 10);
            myViewHolder.whitespaceLayout.getLayoutParams().width = itemSize / 2;

        } else if (position == 1) {

            // This height is itemSize/2 plus itemSize/7.
            myViewHolder.image.getLayoutParams().height = itemSize / 2
                    + itemSize / 7;
            myViewHolder.image.getLayoutParams().width = itemSize / 2;

            myViewHolder.whitespaceLayout.getLayoutParams().height = itemSize / 2
                    + itemSize / 7;
            myViewHolder.whitespaceLayout.getLayoutParams().width = itemSize / 2;

        } else {

            // From position 2 on, every card uses itemSize/2 plus itemSize/9.
            myViewHolder.image.getLayoutParams().height = itemSize / 2
                    + itemSize / 9;
            myViewHolder.image.getLayoutParams().width = itemSize / 2;

            myViewHolder.whitespaceLayout.getLayoutParams().height = itemSize / 2
                    + itemSize / 9;
            myViewHolder.whitespaceLayout.getLayoutParams().width = itemSize / 2;
        }
        // The overlay matches the image size exactly, so it covers the whole thumbnail of a locked
        // effect. An empty checkStatus shows every effect as unlocked.
        if(Utils.checkStatus.size()>0 && Utils.checkStatus.get(position))

            myViewHolder.whitespaceLayout.setVisibility(View.VISIBLE);

        else
            myViewHolder.whitespaceLayout.setVisibility(View.GONE);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching it keeps the layout params from the item
        // XML, which the bind step then resizes.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sample, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView image;
        RelativeLayout whitespaceLayout;


        public MyViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.image);
            whitespaceLayout=(RelativeLayout)view.findViewById(R.id.whitespace_rel);

        }

    }

}
