/*
 * Shows one channel's short EPG as rows of start time and title. For each row, the start string is
 * parsed as "yyyy-MM-dd HH:mm:ss", shifted by LTVApp.SERVER_OFFSET and formatted in the device's
 * 12- or 24-hour pattern. The title is passed through Utils.decode64String.
 */
package com.braveren.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.player.R;
import com.braveren.player.apps.LTVApp;
import com.braveren.player.helper.GetSharedInfo;
import com.braveren.player.models.CatchUpEpg;
import com.braveren.player.utils.Utils;

import java.util.List;

public class EpgRecyclerAdapter extends RecyclerView.Adapter<EpgRecyclerAdapter.EpgViewHolder> {
    private final Context context;
    private List<CatchUpEpg> epgList;

    public EpgRecyclerAdapter(Context context, List<CatchUpEpg> epgList) {
        this.context = context;
        this.epgList = epgList;
    }

    /**
     * Replaces the list and redraws every row; the list must not be null, since getItemCount reads
     * its size.
     */
    public void setEpgList(List<CatchUpEpg> epgList) {
        this.epgList = epgList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
        CatchUpEpg epg = epgList.get(position);
        // A start of 18:30 with an offset of 3600000 ms shows as 19:30 under HH:mm, or as 07:30 PM
        // under hh:mm a.
        holder.txt_time.setText(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(context), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epg.getStart()).getTime() + LTVApp.SERVER_OFFSET));
        holder.txt_title.setText(Utils.decode64String(epg.getTitle()));
    }

    @Override
    public int getItemCount() {
        return epgList.size();
    }

    static class EpgViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_time, txt_title;

        EpgViewHolder(View view) {
            super(view);
            txt_time = view.findViewById(R.id.txt_time);
            txt_title = view.findViewById(R.id.txt_title);
        }
    }
}
