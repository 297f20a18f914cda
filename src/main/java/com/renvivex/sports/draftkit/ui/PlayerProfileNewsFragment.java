/*
 * Shows a player's news list: an injury report row, a preseason outlook row, then news updates
 * fetched over the network. The profile data comes from the sticky PlayerProfileDataAvailableEvent
 * on EventBus, and it is read in onActivityCreated, on each settle of the news page, and on live
 * delivery while the fragment is shown. loadPlayerNews rebuilds the local rows and starts a news
 * request through the activity's spice manager, and PlayerProfileNewsRequestListener appends the
 * results. The fetchingPlayerNews flag is shared by the load path, the listener and the saved
 * state, so a recreated fragment reattaches to a pending request instead of issuing a second one.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.model.Ranklist;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlayerProfileNewsFragment extends ListFragment {

	/**
	 * Kept as a String because GetPlayerNews takes the limit as its third String argument.
	 */
	static final String NEWS_ITEMS_PER_REQUEST_LIMIT = "5";

	static final String STATE_FETCHING_PLAYER_NEWS = "state_fetching_player_news";

	static final String ARG_SPORT = "arg_sport";
	static final String ARG_LEAGUE_ID = "arg_league_id";
	static final String ARG_PLAYER_ID = "arg_player_id";

	/**
	 * True from the moment a request is executed until the listener reports not found, failure or
	 * success; it is also saved in the instance state.
	 */
	boolean fetchingPlayerNews;
	PlayerProfileNewsAdapter playerProfileNewsAdapter;
	/**
	 * Mirrors the adapter's contents: loadPlayerNews clears and refills it with the header rows,
	 * and the listener appends news rows after them.
	 */
	ArrayList<PlayerProfileNewsItem> playerNewsItems;

	public final static String TAG = "player_profile_news_fragment";

	public PlayerProfileNewsFragment() {
	}

	/**
	 * Arguments are stored in the Bundle so they survive fragment recreation; sport and player id
	 * are read again when the request is built.
	 */
	public static PlayerProfileNewsFragment newInstance(String sport, String leagueId, String playerId) {
		PlayerProfileNewsFragment fragment = new PlayerProfileNewsFragment();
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

		playerNewsItems = new ArrayList<>();

		// Sticky registration can deliver the data event here, but onEvent ignores it until the
		// fragment is visible or resumed, because the adapter does not exist until
		// onActivityCreated. onActivityCreated then loads from the sticky copy.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list stays in its progress state until loadPlayerNews runs and calls
		// setListShown(true).
		setListShown(false);

		playerProfileNewsAdapter = new PlayerProfileNewsAdapter(getActivity());
		setListAdapter(playerProfileNewsAdapter);
		getListView().setFastScrollEnabled(true);

		// The data may have come before the pager created this page, when onEvent dropped it.
		PlayerProfileActivity.PlayerProfileDataAvailableEvent stickyEvent = EventBus.getDefault().getStickyEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent.class);
		// Must come after the adapter is created, because loadPlayerNews writes straight into
		// playerProfileNewsAdapter.
		if (stickyEvent != null) {
			loadPlayerNews(stickyEvent);
		}

		// Check if we're already fetching player news.
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_FETCHING_PLAYER_NEWS, false)) {
			((PlayerProfileActivity) getActivity()).getSpiceManager().addListenerIfPending(PlayerNews.Body.class, PlayerProfileNewsRequestListener.TAG,
					new PlayerProfileNewsRequestListener());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The saved flag, together with PlayerProfileNewsRequestListener.TAG, is what lets
		// onActivityCreated call addListenerIfPending after recreation; if the request has already
		// finished, onRequestNotFound resets the flag.
		outState.putBoolean(STATE_FETCHING_PLAYER_NEWS, fetchingPlayerNews);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerSticky in onCreate so the bus stops delivering to this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Every settle on the news page reloads from the sticky event, which clears the list and, when
	 * no request is in flight, fetches the news again.
	 */
	public void onEvent(Event.PageSettledEvent event) {
		if (event.page == PlayerProfileActivity.VIEWPAGER_POS_NEWS) {
			PlayerProfileActivity.PlayerProfileDataAvailableEvent stickyEvent = EventBus.getDefault().getStickyEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent.class);
			if (stickyEvent != null) {
				loadPlayerNews(stickyEvent);
			}
		}
	}

	/**
	 * When the data arrives before the fragment is resumed, onActivityCreated or the page-settled
	 * event loads it instead.
	 */
	public void onEvent(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {
		// Guards against running loadPlayerNews before the adapter exists in onActivityCreated.
		if (isVisible() || isResumed()) {
			loadPlayerNews(event);
		}
	}

	/**
	 * Rows are ordered injury report, preseason outlook, then news; the event's ranklist and
	 * outlook object are dereferenced without null checks.
	 */
	private void loadPlayerNews(PlayerProfileActivity.PlayerProfileDataAvailableEvent event) {

		// Old news rows are dropped too; they return only when a new request succeeds.
		playerNewsItems.clear();

		// add injury report
		Ranklist.InjuryReport injuryReport = event.ranklist.getInjury();
		if (injuryReport != null && injuryReport.hasInjuryReport()) {
			PlayerProfileNewsItem playerProfileNewsItem = new PlayerProfileNewsItem();
			playerProfileNewsItem.injuryReport = injuryReport;
			playerNewsItems.add(playerProfileNewsItem);
		}

		// add preseason outlook
		String preSeasonOutlook = event.playerPreseasonOutlookAndJersey.getPreseasonOutlook();
		if (!TextUtils.isEmpty(preSeasonOutlook)) {
			PlayerProfileNewsItem playerProfileNewsItem = new PlayerProfileNewsItem();
			playerProfileNewsItem.preSeasonOutlook = preSeasonOutlook;
			playerNewsItems.add(playerProfileNewsItem);
		}

		// Replaces the adapter contents wholesale so repeated loads do not duplicate the header
		// rows.
		playerProfileNewsAdapter.clear();
		playerProfileNewsAdapter.addAll(playerNewsItems);
		playerProfileNewsAdapter.notifyDataSetChanged();

		// fetch news; a load while a request is pending leaves the news to that request's listener,
		// since a second listener would append the same updates again.
		if (!fetchingPlayerNews && Util.hasNetworkConnection(getActivity())) {
			// Set before execute so any load that arrives while the request runs skips the fetch.
			fetchingPlayerNews = true;

			// DurationInMillis.ALWAYS_EXPIRED treats any cached result as stale, so each fetch
			// goes to the network.
			CbsSpiceRequest.GetPlayerNews request = new CbsSpiceRequest.GetPlayerNews(getArguments().getString(ARG_SPORT), getArguments().getString(
					ARG_PLAYER_ID), NEWS_ITEMS_PER_REQUEST_LIMIT);
			((PlayerProfileActivity) getActivity()).getSpiceManager().execute(request, PlayerProfileNewsRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED,
					new PlayerProfileNewsRequestListener());
		}

		// Shown even with no network connection; the list then holds only the header rows, or
		// nothing.
		setListShown(true);

	}

	/**
	 * A non-static inner class, so its callbacks write to the fragment's flag, list and adapter;
	 * its TAG ties execute and addListenerIfPending to the same request.
	 */
	public final class PlayerProfileNewsRequestListener implements PendingRequestListener<PlayerNews.Body> {

		public final static String TAG = "playerProfileNewsRequest";

		@Override
		public void onRequestNotFound() {
			// Reached through addListenerIfPending when no request with this TAG is pending, so
			// the flag must not stay true.
			fetchingPlayerNews = false;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			fetchingPlayerNews = false;
		}

		@Override
		public void onRequestSuccess(PlayerNews.Body result) {
			fetchingPlayerNews = false;

			// set the first news item as the latest news
			if (result.player_updates != null && result.player_updates.size() > 0) {
				// Only the first update in the server's order gets the flag, which makes getView
				// show the latest-news badge on that row alone.
				result.player_updates.get(0).isLatestNews = true;
			}

			if (result.player_updates != null) {
				for (PlayerNews playerNews : result.player_updates) {
					PlayerProfileNewsItem playerProfileNewsItem = new PlayerProfileNewsItem();
					playerProfileNewsItem.playerNews = playerNews;
					playerNewsItems.add(playerProfileNewsItem);
					// Appended to both the list and the adapter, so news follows the header rows
					// already present.
					playerProfileNewsAdapter.add(playerProfileNewsItem);
				}
			}

			playerProfileNewsAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The code here sets exactly one of the three fields per row, and getItemViewType picks the
	 * row layout by which field is set.
	 */
	static class PlayerProfileNewsItem {

		PlayerNews playerNews;

		Ranklist.InjuryReport injuryReport;

		String preSeasonOutlook;

		/**
		 * Matching is exact and case sensitive after trimming: " Out " gives injury_status_out,
		 * "out" matches nothing and returns 0; a null status throws on trim.
		 */
		int getInjuryIconResId(String injuryStatus) {
			int resId = 0;
			switch (injuryStatus.trim()) {
				case "OK":
					resId = R.drawable.injury_status_ok;
					break;

				case "Out":
					resId = R.drawable.injury_status_out;
					break;

				case "Probable":
					resId = R.drawable.injury_status_probable;
					break;

				case "Doubtful":
					resId = R.drawable.injury_status_doubtful;
					break;

				case "Questionable":
					resId = R.drawable.injury_status_questionable;
					break;

				case "DL":
					resId = R.drawable.injury_status_disabled_list;
					break;

				case "IL":
					resId = R.drawable.injury_status_injured_list;
					break;

				case "PUP":
					resId = R.drawable.injury_status_physically_unable_to_perform;
					break;

				case "IR":
					resId = R.drawable.injury_status_injured_reserve;
					break;

				case "Suspended":
					resId = R.drawable.injury_status_suspended;
					break;

				case "Retired":
				case "Not With Team":
					resId = R.drawable.injury_status_retired_not_with_team;
					break;

				case "Gametime":
					resId = R.drawable.injury_status_gametime;
					break;

			}
			return resId;
		}

	}

	/**
	 * Uses three row layouts, keyed by the VIEW_TYPE constants that getItemViewType returns.
	 */
	public static class PlayerProfileNewsAdapter extends ArrayAdapter<PlayerProfileNewsItem> {

		final static int VIEW_TYPE_NEWS_ITEM = 0;
		final static int VIEW_TYPE_PRESEASON_OUTLOOK = 1;
		final static int VIEW_TYPE_INJURY_REPORT = 2;

		public PlayerProfileNewsAdapter(Context context) {
			// The resource id is 0 because getView inflates its own layout for each view type and
			// never relies on the base class.
			super(context, 0);
		}

		/**
		 * Fields a layout lacks stay null, for example icon in an outlook row, so binding must
		 * follow the stored viewType.
		 */
		public static class ViewHolder {
			int viewType;
			View iconLayout;
			ImageView icon;
			TextView iconText;
			TextView title;
			TextView news;
			TextView timestamp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			final PlayerProfileNewsItem item = getItem(position);
			final int viewType = getItemViewType(position);

			// ListView recycles views per item view type, so a convertView always carries a holder
			// built for the same layout.
			if (view == null) {

				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final ViewHolder vh = new ViewHolder();

				switch (viewType) {

					case VIEW_TYPE_NEWS_ITEM:

						view = inflater.inflate(R.layout.player_profile_news_item, parent, false);

						vh.iconLayout = view.findViewById(R.id.player_news_icon_layout);
						vh.icon = (ImageView) view.findViewById(R.id.player_news_icon);
						vh.iconText = (TextView) view.findViewById(R.id.player_news_icon_text);
						vh.title = (TextView) view.findViewById(R.id.player_news_title);
						vh.news = (TextView) view.findViewById(R.id.player_news);
						vh.timestamp = (TextView) view.findViewById(R.id.timestamp);

						break;

					case VIEW_TYPE_PRESEASON_OUTLOOK:

						view = inflater.inflate(R.layout.player_profile_preseason_outlook_item, parent, false);

						vh.news = (TextView) view.findViewById(R.id.player_news);

						break;

					case VIEW_TYPE_INJURY_REPORT:

						view = inflater.inflate(R.layout.player_profile_injury_report, parent, false);

						vh.icon = (ImageView) view.findViewById(R.id.injury_icon);
						vh.iconText = (TextView) view.findViewById(R.id.injury_status);
						vh.news = (TextView) view.findViewById(R.id.injury_type_and_expected_return);
						vh.timestamp = (TextView) view.findViewById(R.id.timestamp);

						break;

				}

				vh.viewType = viewType;
				view.setTag(vh);
			}

			final ViewHolder vh = (ViewHolder) view.getTag();

			switch (vh.viewType) {

				case VIEW_TYPE_NEWS_ITEM: {
					final PlayerNews playerNews = item.playerNews;

					// Reset to GONE on every bind because a recycled row may have shown the
					// latest-news badge.
					vh.iconLayout.setVisibility(View.GONE);
					vh.title.setText(playerNews.title);
					vh.timestamp.setText(Util.convertTimestampToRelativeTime(playerNews.timestamp));

					// set the latest news icon if we have latest news
					if (playerNews.isLatestNews) {
						vh.iconLayout.setVisibility(View.VISIBLE);
						vh.icon.setImageResource(R.drawable.latest_news);
						vh.iconText.setText(R.string.latest_news);
					}

					// Newlines are removed, not turned into spaces: "end.\nNext" becomes
					// "end.Next".
					vh.news.setText(playerNews.news.replace("\n", "").trim());
					break;
				}

				case VIEW_TYPE_PRESEASON_OUTLOOK: {
					vh.news.setText(item.preSeasonOutlook.replace("\n", "").trim());
					break;
				}

				case VIEW_TYPE_INJURY_REPORT: {
					final Ranklist.InjuryReport injuryReport = item.injuryReport;

					vh.icon.setImageResource(item.getInjuryIconResId(injuryReport.status));
					vh.iconText.setText(injuryReport.status);
					// For example, injury_type "Knee" and expected_return "Week 3" show as "Knee -
					// Week 3".
					vh.news.setText(injuryReport.injury_type + " - " + injuryReport.expected_return);
					vh.timestamp.setText(Util.convertTimestampToRelativeTime(injuryReport.timestamp));
					break;
				}

			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of VIEW_TYPE constants, since ListView sizes its recycle pools
			// by this count.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			final PlayerProfileNewsItem item = getItem(position);

			// The outlook check comes first, so a row with both an outlook and an injury report
			// would render as an outlook.
			if (!TextUtils.isEmpty(item.preSeasonOutlook)) {
				return VIEW_TYPE_PRESEASON_OUTLOOK;
			}
			else if (item.injuryReport != null) {
				return VIEW_TYPE_INJURY_REPORT;
			}
			else {
				return VIEW_TYPE_NEWS_ITEM;
			}
		}
	}

}
