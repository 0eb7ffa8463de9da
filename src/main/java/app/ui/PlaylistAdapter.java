/*
 * Fills a list widget with plain TextView rows taken from the caller's video list, which is kept
 * by reference and not copied. Each row shows the video's name, and its duration when one is set.
 * The row at the selected index is painted dark grey. A new selected index reaches only rows bound
 * after setSelectedIndex.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.player.PlayerUtils;
import tv.brid.domain.Video;

/**
 * Rows of the playlist screen: each video's name and duration, the selected one highlighted.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Video> videos;
    private int selectedIndex;

    public PlaylistAdapter(Context context, ArrayList<Video> videos, int selectedIndex) {
        this.context = context;
        this.videos = videos;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; anything else makes a new row.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = PlayerUtils.dpToPxInt(12, context);
        row.setPadding(padding, padding, padding, padding);
        Video video = getItem(position);
        // A null duration adds nothing, so the row shows just the name. Otherwise two spaces
        // separate the name from the formatted time.
        String duration = video.getDuration() != null ? "  " + PlayerUtils.formatDuration(video.getDuration()) : "";
        row.setText(video.getName() + duration);
        row.setTextColor(Color.WHITE);
        // Both colours are set each time, because a recycled row would otherwise keep its earlier
        // highlight.
        row.setBackgroundColor(position == selectedIndex ? Color.DKGRAY : Color.BLACK);
        return row;
    }
}
