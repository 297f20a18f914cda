/*
 * Shows a paged list of player news on one page of the cheat-sheet view pager, filtered to either
 * the user's own team or all players. refresh() runs on resume and when an EventBus page-selected
 * event names this fragment's page. It compares the league id and cheat sheet with the last ones
 * seen, then reloads from offset zero. fetchMorePlayerNews() routes to loadMyTeamNews or
 * loadAllNews, which start a RoboSpice request through the host CheatSheetActivity.
 * PlayerNewsRequestListener fills the adapter, and the scroll listener asks for further pages at
 * the list end. The host activity must implement CheatSheetListener.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.renvivex.sports.draftkit.widget.PlayerNewsAdapter;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.greenrobot.event.EventBus;

public class CheatSheetPlayerNewsFragment extends Fragment {
    /**
     * Holds this fragment's pager index so onEvent can tell whether a page-selected event is meant
     * for it.
     */
    static final String ARG_VIEWPAGER_POS = "arg_view_pager_pos";
    /**
     * These four keys are written in onSaveInstanceState and read back in onViewCreated.
     */
    static final String STATE_FETCHING_PLAYER_NEWS = "state_fetching_player_news";
    static final String STATE_FETCHING_MY_TEAM = "state_fetching_my_team";
    static final String STATE_CUR_OFFSET = "state_cur_offset";
    static final String STATE_MORE_NEWS_AVAILABLE = "state_more_news_available";

    /**
     * Page size sent with every request. With MAX_TOTAL_PLAYER_NEWS_ITEMS at 100, paging stops
     * once five full pages of 20 are loaded.
     */
    static final int MAX_PLAYER_NEWS_PER_REQUEST = 20;
    static final int MAX_TOTAL_PLAYER_NEWS_ITEMS = 100;

    /**
     * True from the start of a request until a listener callback runs; the scroll listener starts
     * no request while it is set.
     */
    boolean fetchingPlayerNews;
    boolean fetchingMyTeam;
    /**
     * Swallows the first onScroll callback after the view is built, so that callback does not
     * start a page fetch.
     */
    boolean scrollGuard;
    /**
     * Item offset sent to the server. The listener reads it at response time and replaces the list
     * when it is 0 instead of appending.
     */
    int curOffset;
    /**
     * Cleared by an empty or missing response and set again by every offset-0 load, so switching
     * filters re-enables paging.
     */
    boolean moreNewsAvailable;
    ListView listView;
    /**
     * Last league id and cheat sheet seen by refresh. Both start null, so the first refresh always
     * takes the changed branch.
     */
    String curLeagueId;
    CheatSheet cheatSheet;
    View myTeamLock;
    TextView myTeamButton;
    TextView allNewsButton;

    /**
     * Loading row shown under the list while a request is in flight.
     */
    View footerView;
    PlayerNewsAdapter playerNewsAdapter;

    CheatSheetListener cheatSheetListener;

    /**
     * The pager position goes into the arguments so it survives the fragment being recreated.
     */
    public static CheatSheetPlayerNewsFragment newInstance(int viewPagerPos) {
        CheatSheetPlayerNewsFragment f = new CheatSheetPlayerNewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEWPAGER_POS, viewPagerPos);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows the cast failure with a message naming the interface the activity must
        // implement.
        try {
            cheatSheetListener = (CheatSheetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CheatSheetListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curOffset = 0;
        moreNewsAvailable = true;
        // Registration lasts until onDestroy, so onEvent also checks isResumed before touching
        // views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cheat_sheet_news, container, false);
        // Inflated without a parent because it is attached to the list later as a footer.
        footerView = inflater.inflate(R.layout.player_news_footer, null);
        myTeamLock = root.findViewById(R.id.news_my_team_lock);
        myTeamButton = (TextView) root.findViewById(R.id.news_my_team_btn);

        allNewsButton = (TextView) root.findViewById(R.id.news_all_news_btn);
        allNewsButton.setOnClickListener(allNewsOnClickListener);

        scrollGuard = true;
        listView = (ListView) root.findViewById(R.id.player_news_listview);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Consumes the first callback after creation and fetches nothing.
                if (scrollGuard) {
                    scrollGuard = false;
                } else {
                    // fetchingMyTeam is the active filter, not a request in progress, so it does not block paging.
                    if (fetchingPlayerNews) { // don't start another request while one is in progress
                        return;
                    }

                    // Example: with 20 items, first visible 12 and 8 visible, 12 + 8 >= 20, so
                    // curOffset becomes 20 and the next request starts at item 20.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // server pagination increments by total items, not pages
                        curOffset = totalItemCount;
                        fetchMorePlayerNews();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Infers that the news tab is showing from the activity header button's text color. Returns
     * false when that button is absent from the activity layout.
     */
    private boolean isNewsCurrentlyVisible() {
        TextView newsTextView = (TextView) getActivity().findViewById(R.id.player_news_btn);
        return newsTextView != null &&
                newsTextView.getCurrentTextColor() == getResources().getColor(R.color.header_text_active);
    }

    /**
     * A filter button's selected state lives only in its text color, which onViewCreated and the
     * two load methods set.
     */
    private boolean isNewsButtonSelected(TextView textView) {
        return textView.getCurrentTextColor() == getResources().getColor(R.color.filter_text_active);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without saved state, the defaults from onCreate apply.
        if (savedInstanceState != null) {
            fetchingPlayerNews = savedInstanceState.getBoolean(STATE_FETCHING_PLAYER_NEWS);
            fetchingMyTeam = savedInstanceState.getBoolean(STATE_FETCHING_MY_TEAM);
            curOffset = savedInstanceState.getInt(STATE_CUR_OFFSET);
            moreNewsAvailable = savedInstanceState.getBoolean(STATE_MORE_NEWS_AVAILABLE);
        }
        // Colors the buttons for the restored filter before the first load runs.
        if (fetchingMyTeam) {
            myTeamButton.setTextColor(getResources().getColor(R.color.filter_text_active));
            allNewsButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));
        } else {
            myTeamButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));
            allNewsButton.setTextColor(getResources().getColor(R.color.filter_text_active));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        playerNewsAdapter = new PlayerNewsAdapter(getActivity());
        listView.addFooterView(footerView); // MUST be before calling setAdapter()
        listView.setAdapter(playerNewsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNewsCurrentlyVisible()) {
            trackNewsForAnalytics();
        }
        // Every resume reloads the current filter from offset 0.
        refresh();
    }

    /**
     * Reports whichever filter button is colored active. The two checks are independent.
     */
    private void trackNewsForAnalytics() {
        if (isNewsButtonSelected(myTeamButton)) {
            OmnitureTrackingUtil.trackStateMyPlayerNews(getActivity());
        }
        if (isNewsButtonSelected(allNewsButton)) {
            OmnitureTrackingUtil.trackStateAllPlayerNews(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_FETCHING_PLAYER_NEWS, fetchingPlayerNews);
        outState.putBoolean(STATE_FETCHING_MY_TEAM, fetchingMyTeam);
        outState.putInt(STATE_CUR_OFFSET, curOffset);
        outState.putBoolean(STATE_MORE_NEWS_AVAILABLE, moreNewsAvailable);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(Event.ViewPagerPageSelectedEvent event) {
        // Acts only for the page this fragment was created for, and only while it is resumed.
        if (getArguments().getInt(ARG_VIEWPAGER_POS) == event.page && isResumed()) {
            trackNewsForAnalytics();
            refresh();
        }
    }

    public void onEvent(Event.PageSettledEvent event) {
    }

    /**
     * Returns without loading anything when no league id is stored.
     */
    void refresh() {
        String tmpCurLeagueId = Util.getCurLeagueId(getActivity());
        if (TextUtils.isEmpty(tmpCurLeagueId)) {
            return;
        }

        boolean hasLeagueChanged = !tmpCurLeagueId.equals(curLeagueId);

        CheatSheet tmpCheatSheet = cheatSheetListener.getCheatSheet();
        // A reference comparison: a different object with the same content still counts as a
        // change.
        boolean hasCheatSheetChanged = cheatSheet != tmpCheatSheet;

        // Same league and same cheat sheet reloads the current filter from its first page; any
        // change resets the my-team button for trial mode and reloads all news from the start.
        if (!hasLeagueChanged && !hasCheatSheetChanged) { // league & cheatsheet haven't changed
            curOffset = 0;
            fetchMorePlayerNews();
        } else {

            // update local data
            cheatSheet = tmpCheatSheet;
            curLeagueId = tmpCurLeagueId;

            boolean trialMode = Util.isTrialModeEnabled(getActivity());
            if (trialMode) {
                myTeamButton.setOnClickListener(myTeamUpgradeOnClickListener);
                myTeamLock.setVisibility(View.VISIBLE);
            } else {
                myTeamButton.setOnClickListener(fetchMyTeamNewsOnClickListener);
                myTeamLock.setVisibility(View.GONE);
            }
            // After a change, the view always switches back to all news.
            onFetchNewsButtonPress(false);
        }
    }

    /**
     * Cancels both request classes under the listener tag, since either filter may have a request
     * in flight when the user switches.
     */
    void cancelPendingNewsRequests() {
        ((CheatSheetActivity) getActivity()).getSpiceManager().cancel(
                CbsSpiceRequest.GetMyPlayerNews.class, PlayerNewsRequestListener.TAG);
        ((CheatSheetActivity) getActivity()).getSpiceManager().cancel(
                CbsSpiceRequest.GetAllPlayerNews.class, PlayerNewsRequestListener.TAG);
    }

    /**
     * Order matters: cancel old requests, set the filter, reset the offset, then fetch. A fetch
     * with a stale offset would append the new filter's news after the old list.
     */
    void onFetchNewsButtonPress(boolean fetchMyTeam) {
        cancelPendingNewsRequests();
        fetchingMyTeam = fetchMyTeam;
        curOffset = 0;
        fetchMorePlayerNews();
    }

    void fetchMorePlayerNews() {
        // Loads only with a network connection, more news expected, an adapter in place and fewer
        // than 100 items. Otherwise it drops the footer so the loading row does not stay on
        // screen.
        if (Util.hasNetworkConnection(getActivity()) && moreNewsAvailable && playerNewsAdapter != null &&
                playerNewsAdapter.getCount() < MAX_TOTAL_PLAYER_NEWS_ITEMS) {
            if (fetchingMyTeam) {
                loadMyTeamNews(curOffset);
            } else {
                loadAllNews(curOffset);
            }
        } else if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    void loadMyTeamNews(int offset) {
        // Marks a request in flight and makes my-team the active filter.
        fetchingPlayerNews = fetchingMyTeam = true;

        // An offset-0 load empties the list at once and allows paging again.
        if (offset == 0) {
            moreNewsAvailable = true;
            playerNewsAdapter.clear();
            playerNewsAdapter.notifyDataSetChanged();
        }

        // The footer may have been removed by an earlier callback, so it is added back only when
        // absent.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }

        myTeamButton.setTextColor(getResources().getColor(R.color.filter_text_active));
        allNewsButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));

        // get cheatsheet from activity
        CheatSheet cheatSheet = cheatSheetListener.getCheatSheet();
        // A comma-separated list of the user's team player ids. When it is empty, no request is
        // made and only the footer is removed.
        String playerIds =  cheatSheet.getMyTeamPlayerIdsCsv();

        if (!TextUtils.isEmpty(playerIds)) {

            // The sport, id list, page size and offset are passed as strings. ALWAYS_EXPIRED makes
            // each load ignore cached results.
            CbsSpiceRequest.GetMyPlayerNews request =
                    new CbsSpiceRequest.GetMyPlayerNews(cheatSheetListener.getCurSport(),
                            playerIds,
                            Integer.toString(MAX_PLAYER_NEWS_PER_REQUEST),
                            Integer.toString(offset));

            ((CheatSheetActivity) getActivity()).getSpiceManager().execute(request,
                    PlayerNewsRequestListener.TAG,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new PlayerNewsRequestListener());
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Same steps as loadMyTeamNews, without a player id list, and it makes all news the active
     * filter.
     */
    void loadAllNews(int offset) {
        fetchingPlayerNews = true;
        fetchingMyTeam = false;

        if (offset == 0) {
            moreNewsAvailable = true;
            playerNewsAdapter.clear();
            playerNewsAdapter.notifyDataSetChanged();
        }

        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }

        myTeamButton.setTextColor(getResources().getColor(R.color.filter_text_inactive));
        allNewsButton.setTextColor(getResources().getColor(R.color.filter_text_active));

        CbsSpiceRequest.GetAllPlayerNews request =
                new CbsSpiceRequest.GetAllPlayerNews(cheatSheetListener.getCurSport(),
                        Integer.toString(MAX_PLAYER_NEWS_PER_REQUEST),
                        Integer.toString(offset));

        ((CheatSheetActivity) getActivity()).getSpiceManager().execute(request,
                PlayerNewsRequestListener.TAG,
                DurationInMillis.ALWAYS_EXPIRED,
                new PlayerNewsRequestListener());
    }

    /**
     * Every outcome clears the in-flight flag and removes the footer, so scrolling can start the
     * next page.
     */
    public final class PlayerNewsRequestListener implements PendingRequestListener<PlayerNews.Body> {

        public static final String TAG = "playerNewsRequest";

        @Override
        public void onRequestNotFound() {
            fetchingPlayerNews = false;
            listView.removeFooterView(footerView);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            fetchingPlayerNews = false;
            listView.removeFooterView(footerView);
        }

        @Override
        public void onRequestSuccess(PlayerNews.Body body) {
            fetchingPlayerNews = false;
            listView.removeFooterView(footerView);

            // An empty or missing response ends paging until the next offset-0 load.
            if (body.player_updates == null || body.player_updates.size() == 0) {
                moreNewsAvailable = false;
            }

            if (body.player_updates != null && body.player_updates.size() > 0) {
                // Offset 0 clears the adapter before adding, so a reload replaces rows instead of
                // duplicating them.
                if (curOffset == 0) {
                    playerNewsAdapter.clear();
                    playerNewsAdapter.addAll(body.player_updates);
                } else {
                    playerNewsAdapter.addAll(body.player_updates);
                }
                playerNewsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tracks the view only when the news tab is showing and this button is not already active, so
     * repeated taps are not reported again. The reload happens on every tap.
     */
    View.OnClickListener fetchMyTeamNewsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView
                    && isNewsCurrentlyVisible()
                    && !isNewsButtonSelected((TextView) view)) {
                OmnitureTrackingUtil.trackStateMyPlayerNews(getActivity());
            }
            onFetchNewsButtonPress(true);
        }
    };

    /**
     * In trial mode the my-team button opens the upgrade screen instead of loading news.
     */
    View.OnClickListener myTeamUpgradeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.showUpgradeActivity(CheatSheetPlayerNewsFragment.this);
        }
    };

    /**
     * Mirrors the my-team listener for the all-news filter.
     */
    View.OnClickListener allNewsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView
                    && isNewsCurrentlyVisible()
                    && !isNewsButtonSelected((TextView) view)) {
                OmnitureTrackingUtil.trackStateAllPlayerNews(getActivity());
            }
            onFetchNewsButtonPress(false);
        }
    };
}
