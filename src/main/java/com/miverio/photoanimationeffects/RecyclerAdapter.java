/*
 * Binds a list of SampleData items to small square tiles. Each tile shows the effect's name, its
 * mini thumbnail loaded through Glide, and an ad badge where Utils.checkStatus marks that position
 * as locked. The lock state comes from the shared Utils.checkStatus list, not from each item's own
 * locked field.
 */
package com.miverio.photoanimationeffects;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerAdapter extends
        RecyclerView.Adapter<RecyclerAdapter.Edit_FramesViewHolder> {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list show after a notify call.
     */
    ArrayList<SampleData> items = new ArrayList<SampleData>();
    int itemSize;
    boolean checkable;


    public RecyclerAdapter(Context context, ArrayList<SampleData> items, int itemSize,boolean checkable) {
        this.context = context;
        this.items = items;
        this.checkable=checkable;
        this.itemSize=itemSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(Edit_FramesViewHolder viewHolder, int i) {

        // Tiles are a third of itemSize square. For example, itemSize 900 gives 300 by 300.
        viewHolder.imageLayout.getLayoutParams().width=itemSize/3;
        viewHolder.imageLayout.getLayoutParams().height=itemSize/3;

        // Only the part of the name before "&" is shown. A name without "&" is shown whole.
        viewHolder.nameText.setText(items.get(i).getEffect().getName().split("&")[0]);

        // Item i and checkStatus entry i must refer to the same effect. An empty checkStatus hides
        // every badge.
        if(Utils.checkStatus.size()>0 && Utils.checkStatus.get(i))
            viewHolder.adBadge.setVisibility(View.VISIBLE);
        else
            viewHolder.adBadge.setVisibility(View.GONE);

        if (i < items.size()) {
            SampleData sampleData = items.get(i);
            // The stub drawable stands in both while loading and when the thumbnail cannot be
            // loaded.
            Glide.with(context).load(sampleData.getEffect().getMiniThumb())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub).into(viewHolder.thumbnail);

        }
    }

    @Override
    public Edit_FramesViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                    int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.child_recyclerview, null);
        Edit_FramesViewHolder vh = new Edit_FramesViewHolder(view);
        return vh;
    }

    public class Edit_FramesViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout imageLayout;
        ImageView thumbnail;
        TextView nameText;
        ImageView adBadge;


        public Edit_FramesViewHolder(View itemView) {
            super(itemView);
            imageLayout = (RelativeLayout) itemView
                    .findViewById(R.id.image_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.image1);
            nameText=(TextView)itemView.findViewById(R.id.effect_name);
            adBadge=(ImageView)itemView.findViewById(R.id.image_ad);
        }

    }

}
