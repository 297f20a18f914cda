/*
 * Fills a profile header with the player's photo, action shot, name, a team/position/jersey line
 * and ranking stats, and adds a menu action that opens a player-actions dialog activity. The
 * fragment registers for sticky EventBus events in onCreate, and the activity's data event reaches
 * onEvent, which fills the views through loadPlayer when the fragment is visible or resumed.
 * loadPlayer also stores ranklist, which the menu handler needs. Arguments set by newInstance
 * supply the sport and player id for the photo URL and the action-shot resource name.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.CirclePlayerBadge;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.PlayerPreseasonOutlookAndJersey;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class PlayerProfileFragment extends Fragment {
	/**
	 * Argument keys; the same strings are used by the game log fragment.
	 */
	static final String ARG_SPORT = "arg_sport";
	static final String ARG_LEAGUE_ID = "arg_league_id";
	static final String ARG_PLAYER_ID = "arg_player_id";
	
	/**
	 * The activity looks for an existing instance under this tag before adding a new one.
	 */
	public static final String TAG = "player_profile_fragment";
	
	PlayerPreseasonOutlookAndJersey playerPreseasonOutlookAndJersey;
	Ranklist ranklist;
	
	// Used by picasso
	CirclePlayerBadge circlePlayerBadge = new CirclePlayerBadge();
	
	public static PlayerProfileFragment newInstance(String sport, String leagueId, String playerId) {
		PlayerProfileFragment fragment = new PlayerProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SPORT, sport);
		args.putString(ARG_LEAGUE_ID, leagueId);
		args.putString(ARG_PLAYER_ID, playerId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_player_profile, container, false);
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so the bus stops holding and calling this
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.player_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// ranklist is set only in loadPlayer, so a tap before the player data has arrived opens
		// nothing.
		if (item.getItemId() == R.id.action_player_actions && ranklist != null) {
			// Show dialog
			Intent intent = new Intent(getActivity(), PlayerProfileActionDialogActivity.class);
			// Plain string keys that the dialog activity is expected to read.
			intent.putExtra("extra_player_id", ranklist.getPlayerId());
			intent.putExtra("extra_player_position", ranklist.getPosition());
			intent.putExtra("extra_player_eligibility", ranklist.getEligibility());
			startActivity(intent);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	// This event is posted by PlayerProfileActivity once the player has loaded
	public void onEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		// The sticky event handed over during registration in onCreate arrives before any view
		// exists and is dropped here, since loadPlayer needs getView(); the view is then filled by
		// a later post, such as the one from the activity's LoadPlayerTask on each start.
		if (isVisible() || isResumed()) {
			loadPlayer(event);
		}
	}
	
	void loadPlayer(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		playerPreseasonOutlookAndJersey = event.playerPreseasonOutlookAndJersey;
		ranklist = event.ranklist;
		
		View v = getView();
		ImageView playerPhoto = (ImageView) v.findViewById(R.id.player_photo);
		TextView playerName = (TextView) v.findViewById(R.id.player_profile_player_name);
		TextView playerTeamPosJersey = (TextView) v.findViewById(R.id.player_profile_team_pos_jersey);
		TextView proj = (TextView) v.findViewById(R.id.player_profile_proj);
		TextView fpts = (TextView) v.findViewById(R.id.player_profile_fpts);
		TextView adp = (TextView) v.findViewById(R.id.player_profile_stat_adp);
		TextView posRk = (TextView) v.findViewById(R.id.player_profile_stat_pos_rk);
		TextView oRk = (TextView) v.findViewById(R.id.player_profile_stat_o_rk);
		TextView eligibility = (TextView) v.findViewById(R.id.player_profile_eligibility);
		TextView age = (TextView) v.findViewById(R.id.player_profile_age);
		TextView byeWeek = (TextView) v.findViewById(R.id.player_profile_bye_week);
		ImageView playerActionShot = (ImageView) v.findViewById(R.id.player_action_shot);
		
		String playerId = getArguments().getString(ARG_PLAYER_ID);
		
		// Player headshot
		if (Util.hasNetworkConnection(getActivity())) {
			String sport = getArguments().getString(ARG_SPORT);
			int urlResId = 0;
			// Only football is listed, and the default label shares its case, so every sport uses
			// the NFL photos URL.
			switch (sport) {
			case Constants.SPORT_FOOTBALL:
			default:
				urlResId = R.string.player_nfl_photos_url;
			}
			// getString fills the URL resource's format argument with playerId; the default photo
			// shows while loading and on error, and the circle badge transform is applied to the
			// result.
			Picasso.with(getActivity())
				.load(getString(urlResId, playerId))
				.placeholder(R.drawable.default_player_photo)
				.error(R.drawable.default_player_photo)
				.transform(circlePlayerBadge)
				.into(playerPhoto);
		} else {
			playerPhoto.setImageResource(R.drawable.default_player_photo);
		}
		
		// Action shot
		// Look for player action shot, load default if not found
		int resId = getActivity().getResources().getIdentifier("players_" + playerId, "drawable",
				getActivity().getPackageName());
		// getIdentifier returns 0 when no drawable has that name. For player 123 it first tries
		// players_123, then default_ followed by the lowercased pro team; if neither exists, the
		// image view keeps whatever it already shows.
		if (resId > 0) {
			playerActionShot.setImageResource(resId);
		} else {
			// Locale.ENGLISH keeps the lowercasing the same on every device locale, for example
			// with Turkish dotted i, so the name matches the resource.
			int defaultResId = getActivity().getResources().getIdentifier(
					"default_" + ranklist.getProTeam().toLowerCase(Locale.ENGLISH),
					"drawable", getActivity().getPackageName());
			if (defaultResId > 0) {
				playerActionShot.setImageResource(defaultResId);
			}
		}
		
		playerName.setText(ranklist.getPlayerName());
		// The jersey number may be empty
		if (TextUtils.isEmpty(playerPreseasonOutlookAndJersey.jerseyNumber)) {
			playerTeamPosJersey.setText(getString(R.string.player_position_and_pro_team,
					ranklist.getPosition(), ranklist.getProTeam()));
		} else {
			playerTeamPosJersey.setText(getString(R.string.player_profile_position_team_jersey,
					ranklist.getPosition(), ranklist.getProTeam(),
					playerPreseasonOutlookAndJersey.jerseyNumber));
		}
		// Each stat goes into its own format string resource, with the value taken from ranklist.
		proj.setText(getString(R.string.player_proj, ranklist.getFpts()));
		fpts.setText(getString(R.string.player_ftps, ranklist.getFptsPriorSeason()));
		adp.setText(getString(R.string.player_adp, ranklist.getAdp()));
		posRk.setText(getString(R.string.player_pos_rk, ranklist.getPositionRank()));
		oRk.setText(getString(R.string.player_o_rk, ranklist.getDefaultRank()));
		eligibility.setText(getString(R.string.player_profile_eligibility, ranklist.getEligibility()));
		age.setText(getString(R.string.player_age, ranklist.getAge()));
		byeWeek.setText(getString(R.string.player_bye, ranklist.getBye()));
		
		// Tracked each time loadPlayer runs, which happens once for every accepted data event.
		OmnitureTrackingUtil.trackStatePlayerProfile(getActivity(), ranklist.getPlayerId(),
				ranklist.getPlayerName());
	}
}
