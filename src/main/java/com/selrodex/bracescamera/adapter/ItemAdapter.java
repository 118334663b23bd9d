/*
 * Base for the picker lists: subclasses build one blank view per holder in createView and fill it
 * for a string in bindView, while this class binds each position and reports the tapped string to
 * a single listener. Holders are reused for other positions, so bindView must set everything that
 * varies by item.
 */
package com.selrodex.bracescamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** What the editor's pickers share: one view for each string; a tap hands back the tapped string. */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    protected final String[] items;
    protected final Context context;
    protected final int size;
    private OnRecyclerViewItemClickListener onItemClickListener;

    ItemAdapter(String[] items, Context context, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** A new view for an item, size pixels high. */
    protected abstract View createView();

    protected abstract void bindView(View view, String item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is captured as final so the click reports the string bound here, and the click
        // listener is replaced on every bind because a reused holder may now show another
        // position.
        final String item = items[position];
        bindView(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still takes effect;
                // with none set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
