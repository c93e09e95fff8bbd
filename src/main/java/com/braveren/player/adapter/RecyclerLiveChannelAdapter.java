/*
 * Lists live channels as rows of number, name and favourite and lock icons, highlights one
 * selected row, and reports clicks, long clicks and focus to an OnChannelListener. bindSearch
 * wires this adapter into a search layout. It fills the list with the query's results for the
 * empty string, then queries again on every edit of et_search and swaps in the new data with no
 * selection. A click moves the highlight to that row before the listener runs.
 */
package com.braveren.player.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.R;
import com.braveren.player.models.EPGChannel;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class RecyclerLiveChannelAdapter extends RecyclerView.Adapter<RecyclerLiveChannelAdapter.ChannelViewHolder> {
    private final Context context;
    private List<EPGChannel> channels;
    /**
     * Adapter position of the highlighted row; -1 highlights none.
     */
    private int selected;
    private final OnChannelListener listener;

    /**
     * A click reports isClick, a long click isLongClick, and a row that only takes focus
     * reports neither.
     */
    public interface OnChannelListener {
        /**
         * The adapter ignores the returned value; the listener in bindSearch returns null.
         */
        Void onChannel(EPGChannel channel, int pos, boolean isClick, boolean isLongClick);
    }

    public RecyclerLiveChannelAdapter(Context context, List<EPGChannel> channels, int selected, OnChannelListener listener) {
        this.context = context;
        this.channels = channels;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Fills the search layout: the channels that query returns for the text of et_search, and
     * onPick for a clicked one.
     */
    public static void bindSearch(View view, Function<String, List<EPGChannel>> query, Consumer<EPGChannel> onPick) {
        // Starts with no selected row and with the query applied to "", which for
        // RealmController's contains filter matches every channel in scope.
        RecyclerLiveChannelAdapter adapter = new RecyclerLiveChannelAdapter(view.getContext(), query.apply(""), -1,
                (channel, pos, isClick, isLongClick) -> {
                    // Only clicks pick a channel; long clicks and focus changes do nothing in
                    // search.
                    if (isClick) {
                        onPick.accept(channel);
                    }
                    return null;
                });
        RecyclerView recycler_channel = view.findViewById(R.id.recycler_channel);
        recycler_channel.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recycler_channel.setAdapter(adapter);
        EditText et_search = view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs a new query and resets the selection to -1, so no stale highlight
                // stays on the new rows.
                adapter.updateData(query.apply(s.toString()), -1);
            }
        });
    }

    public void updateData(List<EPGChannel> channels, int selected) {
        this.channels = channels;
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        EPGChannel channel = channels.get(position);
        holder.txt_num.setText(String.valueOf(channel.getNum()));
        holder.txt_title.setText(channel.getName());
        holder.image_fav.setVisibility(channel.is_favorite() ? View.VISIBLE : View.GONE);
        holder.image_lock.setVisibility(channel.is_locked() ? View.VISIBLE : View.GONE);
        // A background of 0 clears the highlight, which a recycled row may still carry from
        // another position.
        holder.itemView.setBackgroundResource(position == selected ? R.color.selected : 0);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time rather than the bound position, which later data
            // changes may have made stale.
            int pos = holder.getLayoutPosition();
            // Redraws all rows so the previous highlight is cleared.
            setSelectedPosition(pos);
            listener.onChannel(channel, pos, true, false);
        });
        holder.itemView.setOnLongClickListener(v -> {
            listener.onChannel(channel, holder.getLayoutPosition(), false, true);
            // Returning true consumes the long click, so no click follows it.
            return true;
        });
        // Gaining focus reports the row but leaves the highlight unchanged.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                listener.onChannel(channel, holder.getLayoutPosition(), false, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_num, txt_title;
        final ImageView image_fav, image_lock;

        ChannelViewHolder(View view) {
            super(view);
            txt_num = view.findViewById(R.id.txt_num);
            txt_title = view.findViewById(R.id.txt_title);
            image_fav = view.findViewById(R.id.image_fav);
            image_lock = view.findViewById(R.id.image_lock);
        }
    }
}
