/*
 * Shows a football player news list that loads pages of 20 items as the user scrolls to the
 * bottom, up to about 100 items. The activity hosts the fragment and provides the SpiceManager
 * that runs the requests. The fragment's flags coordinate the steps: onScroll checks
 * fetchingPlayerNews and picks the next offset, fetchMorePlayerNews decides whether to load,
 * loadAllNews starts the request, and the listener appends results and clears the flags. The
 * footer view acts as a loading row and is added or removed as requests start and finish.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.PlayerNews;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.renvivex.sports.draftkit.widget.PlayerNewsAdapter;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AllPlayerNewsActivity extends RoboSpiceActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply custom fonts to this activity's views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.draft_kit_logo);
        getActionBar().setTitle(getString(R.string.player_news));
        setContentView(R.layout.activity_all_player_news);

        // On recreation the FragmentManager restores the earlier fragment, so adding another here
        // would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new AllPlayerNewsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is tracked again.
        OmnitureTrackingUtil.trackStateAllPlayerNews(this);
    }

    public static class AllPlayerNewsFragment extends ListFragment {
        PlayerNewsAdapter playerNewsAdapter;
        View footerView;
        /**
         * True while a request is in flight, so scroll callbacks do not start overlapping
         * requests.
         */
        boolean fetchingPlayerNews;
        boolean firstLoad;
        /**
         * Set to false when the server returns an empty page, and back to true when loading
         * restarts at offset 0.
         */
        boolean moreNewsAvailable;
        /**
         * Offset of the next page to request. onScroll sets it to the list's current item count,
         * and onStart resets it to 0.
         */
        int curOffset;
        static final int MAX_PLAYER_NEWS_PER_REQUEST = 20;
        static final int MAX_TOTAL_PLAYER_NEWS_ITEMS = 100;

        static final String STATE_FETCHING_PLAYER_NEWS = "state_fetching_player_news";
        static final String STATE_CUR_OFFSET = "state_cur_offset";
        static final String STATE_MORE_NEWS_AVAILABLE = "state_more_news_available";

        public AllPlayerNewsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            firstLoad = true;
            moreNewsAvailable = true;
            curOffset = 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent because ListView attaches it as a footer later.
            footerView = inflater.inflate(R.layout.player_news_footer, null);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().getActionBar().setTitle(R.string.player_news);
            // The footer is added before setAdapter, because older ListView versions reject
            // addFooterView once an adapter is set.
            getListView().addFooterView(footerView);
            playerNewsAdapter = new PlayerNewsAdapter(getActivity());
            getListView().setAdapter(playerNewsAdapter);
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The first scroll callback comes from the initial layout, not from the user
                    if (firstLoad) {
                        firstLoad = false;
                    } else {
                        if (fetchingPlayerNews) {
                            return;
                        }

                        // Fires once the last visible row reaches the end. For example, with
                        // totalItemCount 21, a first visible item of 15 plus 6 visible items gives
                        // 21, so curOffset becomes 21 and a fetch starts.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                            curOffset = totalItemCount;
                            fetchMorePlayerNews();
                        }
                    }
                }
            });

            getListView().setFastScrollEnabled(true);
            setListShown(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Every start loads the first page again.
            curOffset = 0;
            fetchMorePlayerNews();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(STATE_FETCHING_PLAYER_NEWS, fetchingPlayerNews);
            outState.putInt(STATE_CUR_OFFSET, curOffset);
            outState.putBoolean(STATE_MORE_NEWS_AVAILABLE, moreNewsAvailable);
        }

        void fetchMorePlayerNews() {
            // Loads only with a network connection, while more news may exist, after the adapter
            // has been created, and below the item cap. For example, at 100 loaded rows the
            // condition fails and the footer is removed.
            if (Util.hasNetworkConnection(getActivity()) && moreNewsAvailable &&
                playerNewsAdapter != null && playerNewsAdapter.getCount() < MAX_TOTAL_PLAYER_NEWS_ITEMS) {
                loadAllNews(curOffset);
            } else if (getListView().getFooterViewsCount() > 0){
                getListView().removeFooterView(footerView);
            }
        }

        void loadAllNews(int offset) {
            // Set before the request so onScroll returns early until a listener callback clears
            // it.
            fetchingPlayerNews = true;

            // Offset 0 means a fresh load, so earlier rows are cleared and further pages are
            // allowed again.
            if (offset == 0) {
                moreNewsAvailable = true;
                playerNewsAdapter.clear();
                playerNewsAdapter.notifyDataSetChanged();
            }

            if (getListView().getFooterViewsCount() == 0) {
                getListView().addFooterView(footerView);
            }

            CbsSpiceRequest.GetAllPlayerNews playerNewsRequest = new CbsSpiceRequest.GetAllPlayerNews(
                    Constants.SPORT_FOOTBALL, Integer.toString(MAX_PLAYER_NEWS_PER_REQUEST), Integer.toString(offset));

            ((AllPlayerNewsActivity) getActivity()).getSpiceManager().execute(playerNewsRequest,
                    PlayerNewsRequestListener.TAG, DurationInMillis.ALWAYS_EXPIRED, new PlayerNewsRequestListener());
        }

        public final class PlayerNewsRequestListener implements
                PendingRequestListener<PlayerNews.Body> {

            public static final String TAG = "playerNewsRequest";

            @Override
            public void onRequestNotFound() {
                // Every callback clears the in-flight flag and hides the footer, so later scrolls
                // can fetch again.
                fetchingPlayerNews = false;
                getListView().removeFooterView(footerView);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                fetchingPlayerNews = false;
                getListView().removeFooterView(footerView);
            }

            @Override
            public void onRequestSuccess(PlayerNews.Body body) {
                fetchingPlayerNews = false;
                getListView().removeFooterView(footerView);
                // An empty or missing page stops further loading for the rest of this run.
                if (body.player_updates == null || body.player_updates.size() == 0) {
                    moreNewsAvailable = false;
                } else if (body.player_updates != null && body.player_updates.size() > 0) {
                    // curOffset is read when the response arrives. At 0 the list is replaced, so a
                    // restart from onStart shows fresh items instead of duplicates.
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
    }
}
