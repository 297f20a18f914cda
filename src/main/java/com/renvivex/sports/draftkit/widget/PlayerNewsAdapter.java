package com.renvivex.sports.draftkit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.PlayerNews;

import java.util.Locale;

/**
 * News rows (layout player_news_item): team logo, player name, position and team, title, body,
 * and the author with the relative time of the update.
 */
public class PlayerNewsAdapter extends ArrayAdapter<PlayerNews> {

    public PlayerNewsAdapter(Context context) {
        // Resource 0 because getView inflates its own layout.
        super(context, 0);
    }

    static class ViewHolder {
        ImageView teamLogo;
        TextView playerName;
        TextView playerPosition;
        TextView title;
        TextView body;
        TextView author;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.player_news_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.teamLogo = (ImageView) view.findViewById(R.id.player_news_team_logo);
            vh.playerName = (TextView) view.findViewById(R.id.player_news_player_name);
            vh.playerPosition = (TextView) view.findViewById(R.id.player_news_player_position);
            vh.title = (TextView) view.findViewById(R.id.player_news_title);
            vh.body = (TextView) view.findViewById(R.id.player_news_body);
            vh.author = (TextView) view.findViewById(R.id.player_news_author);
            view.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        PlayerNews playerNews = getItem(position);
        PlayerNews.Player player = playerNews.player;

        // The logo is the drawable football_logo_<team>, e.g. "NE" gives football_logo_ne. A team
        // without one gets resource 0, which clears the logo a recycled row may still show.
        int logoResId = getContext().getResources().getIdentifier(
                "football_logo_" + player.pro_team.toLowerCase(Locale.ENGLISH),
                "drawable", getContext().getPackageName());
        vh.teamLogo.setImageResource(logoResId);

        vh.playerName.setText(player.fullname);
        vh.playerPosition.setText(getContext().getString(R.string.player_position_and_pro_team,
                player.position, player.pro_team));
        vh.title.setText(playerNews.title);
        // Newlines are removed, as on the player profile's news tab.
        vh.body.setText(playerNews.news.replace("\n", "").trim());
        vh.author.setText(getContext().getString(R.string.player_news_author_and_timestamp,
                playerNews.author, Util.convertTimestampToRelativeTime(playerNews.timestamp)));

        return view;
    }
}
