/*
 * Supplies a RecyclerView with one HelpModeItemView per Config.HelpMode and sends taps back
 * through OnItemClickListener. onCreateViewHolder ignores the view type and always builds a
 * HelpModeItemView. onBindViewHolder configures it with the mode at that position and the shared
 * listener, so the row and its button report the same mode.
 */
package com.garmevex.roby.fragments.main.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpSupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private OnItemClickListener mItemClickListener;
    private List<Config.HelpMode> mHelpModes;
    private Activity activity;

    public HelpSupportAdapter() {
    }

    public HelpSupportAdapter(Activity activity, Config.HelpMode[] helpMods, OnItemClickListener itemClickListener) {
        // A null array becomes an empty list, so getItemCount and get can proceed. Arrays.asList
        // gives a fixed-size list backed by the array.
        this.mHelpModes = (helpMods != null) ? Arrays.asList(helpMods) : new ArrayList<>();
        this.activity = activity;
        this.mItemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        HelpModeItemView mItemView;

        public ViewHolder(HelpModeItemView helpModeItemView) {
            super(helpModeItemView);
            mItemView = helpModeItemView;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so rows change only after a
     * notify call; a null list yields zero rows.
     */
    public void setHelpModes(List<Config.HelpMode> helpModes) {
        this.mHelpModes = helpModes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new HelpModeItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            final Config.HelpMode helpMode = mHelpModes.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mItemView.configure(helpMode, this.mItemClickListener);

            // When tapped, the row handler reads the list at the captured position, so it sees
            // whichever list is current at that moment.
            viewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(mHelpModes.get(position));
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;

            showLoadingView(loadingHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return (mHelpModes != null) ? mHelpModes.size() : 0;
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    /**
     * The fragment implements this to act on the chosen mode.
     */
    public interface OnItemClickListener {

        void onItemClick(Config.HelpMode helpMode);
    }

}
