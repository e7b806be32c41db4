/*
 * Backs the music list, where each row shows a track's cover, title, artist and duration, and the
 * row at playingPosition is drawn in a highlight colour. Rows are recycled through a ViewHolder
 * kept in the view's tag. Covers load asynchronously through Picasso from media-store album-art
 * URIs, tagged with the context so a scroll listener can pause and resume them. The owner sets
 * playingPosition and calls notifyDataSetChanged to move the highlight.
 */
package com.music.hero;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import equaliizer.volume.booster.R;

import java.util.ArrayList;

final class MusicListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TrackInfo> items;
    /**
     * Index into items of the row to highlight; it is package-private so the dialog can set it
     * directly.
     */
    int playingPosition = 0;
    private int coverSize;
    private final Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");

    MusicListAdapter(Context c, ArrayList<TrackInfo> data) {
        context = c;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (data != null) {
            items = data;
        } else {
            items = new ArrayList<>();
        }
        coverSize = context.getResources().getDimensionPixelSize(R.dimen.cell_music_list_cover_wh);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return playingPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_music_list, null);
            holder = new ViewHolder();
            holder.coverImage = convertView.findViewById(R.id.ivCellCover);
            holder.nameText = convertView.findViewById(R.id.tvCellName);
            holder.nameText.setTypeface(FontLoader.getGothamMediumTypeface(context));
            holder.artistText = convertView.findViewById(R.id.tvCellArtist);
            holder.artistText.setTypeface(FontLoader.getGothamMediumTypeface(context));
            holder.durationText = convertView.findViewById(R.id.tvCellDuration);
            holder.durationText.setTypeface(FontLoader.getGothamMediumTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the colour because a recycled row may still carry the highlight from
        // an earlier position.
        if (position == playingPosition) {
            holder.nameText.setTextColor(0xFF03EBFC);
            holder.artistText.setTextColor(0xFF03EBFC);
            holder.durationText.setTextColor(0xFF03EBFC);
        } else {
            holder.nameText.setTextColor(0xFFFFFFFF);
            holder.artistText.setTextColor(0xFFFFFFFF);
            holder.durationText.setTextColor(0xFFFFFFFF);
        }
        TrackInfo musicBean = items.get(position);
        Uri uri;// making to album art's uri
        if (musicBean.albumId < 0) {
            uri = Uri.parse("content://media/external/audio/media/"
                    + musicBean.trackId + "/albumart");
        } else {
            uri = ContentUris.withAppendedId(albumArtUri, musicBean.albumId);
        }
        // The default cover is shown while loading and again if the load fails; requests carry the
        // activity as their tag, so the list can pause and resume them.
        Picasso.with(context).load(uri).placeholder(R.drawable.main_default_cover)
                .error(R.drawable.main_default_cover).tag(context).into(holder.coverImage);
        holder.nameText.setText(musicBean.title);
        holder.artistText.setText(musicBean.artist);
        holder.durationText.setText(FontLoader.formatTime(musicBean.duration));
        return convertView;
    }

    final class ViewHolder {
        ImageView coverImage;
        TextView nameText;
        TextView artistText;
        TextView durationText;
    }
}
