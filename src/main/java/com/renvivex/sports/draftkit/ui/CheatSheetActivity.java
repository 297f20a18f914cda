/*
 * Hosts a football cheat sheet screen: a four-page pager (players, queue, summary, player news)
 * with a row of text tab buttons, plus a navigation drawer that lists leagues and links. On each
 * resume, the current league id held by Util is compared with the cached one. A league change, or
 * a dirty flag for the same league, reloads the sheet from CheatSheetSharedPref, and a league
 * change is also posted on the EventBus. Page fragments reach the loaded sheet, the league id and
 * the save action through the CheatSheetListener methods. Drawer clicks only record a pending
 * intent or a selection flag; the actual navigation runs in the drawer's close callback.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.CheatSheetSharedPref;
import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.DraftKitLeague;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CheatSheetActivity extends RoboSpiceActivity implements OnClickListener, CheatSheetListener {

    /**
     * Bundle key for the pager page across recreation; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    static final String STATE_VIEW_PAGER_CUR_ITEM = "state_view_pager_cur_item";

    /**
     * Page indices shared by the adapter, the tab buttons' tags and updatePagerButtons; they must
     * stay 0 to 3 to match getCount.
     */
    static final int VIEWPAGER_POS_PLAYERS = 0;
    static final int VIEWPAGER_POS_QUEUE = 1;
    static final int VIEWPAGER_POS_SUMMARY = 2;
    static final int VIEWPAGER_POS_PLAYER_NEWS = 3;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    ScrollView drawerScrollViewLayout;
    LinearLayout drawerLinearLayout;
    TextView leagueName;

    ViewPager viewPager;

    TextView playersBtn;
    TextView queueBtn;
    TextView summaryBtn;
    TextView playerNewsBtn;

    /**
     * League id of the sheet now in memory. initCheatsheet compares it with the stored current
     * league to detect a switch, and onCreate resets it to null so the first resume always loads.
     */
    String curLeagueId;
    CheatSheet cheatSheet;

    /**
     * Activity to start once the drawer has fully closed, set by the drawer links; onDrawerClosed
     * starts it and clears it so it fires only once.
     */
    Intent pendingDrawerIntent;
    /**
     * Set when a league row is tapped; onDrawerClosed clears it and re-runs initCheatsheet so the
     * new league is applied after the drawer animation.
     */
    boolean navMenuCheatSheetSelected;

    View createCheatSheetBtn;

    View allPlayerNews;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat_sheet);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.cheat_sheet));
        actionBar.setIcon(R.drawable.draft_kit_logo);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerScrollViewLayout = (ScrollView) findViewById(R.id.drawer_scrollview_layout);
        drawerLinearLayout = (LinearLayout) findViewById(R.id.drawer_linear_layout_nav_items);
        // The toggle also serves as the drawer listener, so its close callback is where the
        // deferred navigation happens.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A pending intent wins over a league selection; if both were set, only the intent
                // runs and the selection flag stays true until a later close.
                if (pendingDrawerIntent != null) {
                    startActivity(pendingDrawerIntent);
                    pendingDrawerIntent = null;
                } else if (navMenuCheatSheetSelected) {
                    navMenuCheatSheetSelected = false;
                    initCheatsheet();
                }
                // Triggers onPrepareOptionsMenu so search and settings reappear after closing and
                // hide after opening.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);

        createCheatSheetBtn = findViewById(R.id.nav_menu_create_cheat_sheet);
        createCheatSheetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a cheat sheet needs a login; without one, a toast is shown and the
                // drawer stays open.
                if (Util.getLogin(CheatSheetActivity.this) != null) {
                    pendingDrawerIntent = new Intent(CheatSheetActivity.this, CreateCheatSheetActivity.class);
                    drawerLayout.closeDrawer(drawerScrollViewLayout);
                } else {
                    Toast.makeText(CheatSheetActivity.this, R.string.please_login, Toast.LENGTH_SHORT).show();
                }
            }
        });

        allPlayerNews = findViewById(R.id.nav_menu_player_news);
        allPlayerNews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDrawerIntent = new Intent(CheatSheetActivity.this, AllPlayerNewsActivity.class);
                drawerLayout.closeDrawer(drawerScrollViewLayout);
            }
        });

        leagueName = (TextView) findViewById(R.id.league_name);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        // Swipes and tab taps both end in onPageSelected, so the button colors follow the page
        // either way.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePagerButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The settled event is posted only when scrolling stops, carrying the final page,
                // so listeners do not react to pages passed during a fling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post(new Event.PageSettledEvent(viewPager.getCurrentItem()));
                }
            }
        });

        playersBtn = (TextView) findViewById(R.id.players_btn);
        // Each button's tag holds its page index, which the shared onClick reads back to move the
        // pager.
        playersBtn.setTag(VIEWPAGER_POS_PLAYERS);
        playersBtn.setOnClickListener(this);
        queueBtn = (TextView) findViewById(R.id.queue_btn);
        queueBtn.setTag(VIEWPAGER_POS_QUEUE);
        queueBtn.setOnClickListener(this);
        summaryBtn = (TextView) findViewById(R.id.summary_btn);
        summaryBtn.setTag(VIEWPAGER_POS_SUMMARY);
        summaryBtn.setOnClickListener(this);
        playerNewsBtn = (TextView) findViewById(R.id.player_news_btn);
        playerNewsBtn.setTag(VIEWPAGER_POS_PLAYER_NEWS);
        playerNewsBtn.setOnClickListener(this);

        // After recreation the saved page is restored and highlighted; on a fresh start the
        // players button is highlighted, matching the pager's default item 0.
        if (savedInstanceState != null) {
            int pos = savedInstanceState.getInt(STATE_VIEW_PAGER_CUR_ITEM);
            viewPager.setCurrentItem(pos);
            updatePagerButtons(pos);
        } else {
            updatePagerButtons(VIEWPAGER_POS_PLAYERS);
        }

        curLeagueId = null;

        // Paired with unregister in onDestroy, so onEvent receives refresh events for the
        // activity's whole life, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running on every resume picks up league or dirty-flag changes made on other screens; the
        // drawer list is rebuilt each time for the same reason.
        initCheatsheet();
        buildNavMenu();
        OmnitureTrackingUtil.trackStateCheatSheet(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Does nothing when no current league is stored. For the same league it reloads only if the
     * football dirty flag is set. For a different league it adopts the id, loads, shows the league
     * name and posts a league-changed refresh. Example: cached "A", stored "B" makes curLeagueId
     * "B" and loads B's sheet; a second call with "B" and a clean flag does nothing.
     */
    void initCheatsheet() {
        String tmpCurLeagueId = Util.getCurLeagueId(this);
        if (!TextUtils.isEmpty(tmpCurLeagueId)) {
            if (tmpCurLeagueId.equals(curLeagueId)) {
                if (CheatSheetSharedPref.getCheatSheetIsDirty(this, Constants.SPORT_FOOTBALL, curLeagueId)) {
                    loadCheatSheet();
                }
            } else {
                curLeagueId = tmpCurLeagueId;
                loadCheatSheet();
                leagueName.setText(cheatSheet.getLeague().getLeagueName());
                EventBus.getDefault().post(new Event.RefreshCheatSheetEvent().setLeagueChanged(true));
            }
        }
    }

    /**
     * Writes the in-memory sheet back under football and the current league; fragments reach this
     * through saveDraftKitChanges.
     */
    void saveData() {
        CheatSheetSharedPref.saveCheatSheet(this, Constants.SPORT_FOOTBALL, curLeagueId, cheatSheet);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the pager page is saved; the league and the sheet are reloaded from preferences by
        // onResume.
        outState.putInt(STATE_VIEW_PAGER_CUR_ITEM, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cheat_sheet, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search and settings are hidden while the drawer is open; the drawer callbacks call
        // invalidateOptionsMenu to refresh this.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerScrollViewLayout);
        menu.findItem(R.id.action_player_search).setVisible(!drawerOpen);
        menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each drawer league row carries its league id as a tag. A tap stores it as the current
     * league, returns to the players page and closes the drawer; the reload waits for
     * onDrawerClosed through navMenuCheatSheetSelected.
     */
    OnClickListener navItemOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectedLeagueId = (String) v.getTag();
            Util.setCurLeagueId(CheatSheetActivity.this, selectedLeagueId);
            viewPager.setCurrentItem(VIEWPAGER_POS_PLAYERS, true);
            drawerLayout.closeDrawer(drawerScrollViewLayout);
            navMenuCheatSheetSelected = true;
        }
    };

    /**
     * Trial mode hides the create button and shows one fixed free league row; otherwise one row is
     * added per saved league. Rows are removed first so repeated calls from onResume do not
     * duplicate them.
     */
    void buildNavMenu() {
        boolean trialMode = Util.isTrialModeEnabled(this);
        if (trialMode) {
            createCheatSheetBtn.setVisibility(View.GONE);
        } else {
            createCheatSheetBtn.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        drawerLinearLayout.removeAllViews();

        if (trialMode) {
            // show the single free cheat sheet league
            String freeLeagueName = getString(R.string.free_cheat_sheet_league_name);
            View navItem = inflater.inflate(R.layout.nav_drawer_league_item, drawerLinearLayout, false);
            TextView leagueNameFirstLetter = (TextView) navItem.findViewById(R.id.league_name_first_letter);
            TextView leagueName = (TextView) navItem.findViewById(R.id.league_name);
            leagueName.setText(freeLeagueName);
            // The round badge shows the first character of the league name.
            leagueNameFirstLetter.setText(String.valueOf(freeLeagueName.charAt(0)));
            // This tag is the league id that navItemOnClickListener stores as current, the same
            // role getLeagueId plays for the regular rows.
            navItem.setTag("cbssportsdk");
            navItem.setOnClickListener(navItemOnClickListener);

            drawerLinearLayout.addView(navItem);
        } else {
            List<DraftKitLeague> draftKitLeagues = Util.getDraftKitLeagues(this);
            // Rows appear in the order Util.getDraftKitLeagues returns them.
            for (DraftKitLeague draftKitLeague : draftKitLeagues) {
                View navItem = inflater.inflate(R.layout.nav_drawer_league_item, drawerLinearLayout, false);
                TextView leagueNameFirstLetter = (TextView) navItem.findViewById(R.id.league_name_first_letter);
                TextView leagueName = (TextView) navItem.findViewById(R.id.league_name);
                leagueName.setText(draftKitLeague.getLeagueName());
                leagueNameFirstLetter.setText(String.valueOf(draftKitLeague.getLeagueName().charAt(0)));
                navItem.setTag(draftKitLeague.getLeagueId());
                navItem.setOnClickListener(navItemOnClickListener);
                drawerLinearLayout.addView(navItem);
            }
        }
    }

    @Override
    public String getCurSport() {
        // Same sport as in initCheatsheet, saveData and the search extras.
        return Constants.SPORT_FOOTBALL;
    }

    @Override
    public String getCurLeagueId() {
        return curLeagueId;
    }

    @Override
    public CheatSheet getCheatSheet() {
        return cheatSheet;
    }

    /**
     * An empty id clears the sheet. Otherwise the sheet is read from preferences and its dirty
     * flag is cleared, so initCheatsheet will not reload it again until something marks it dirty.
     */
    private void loadCheatSheet() {
        if (TextUtils.isEmpty(curLeagueId)) {
            cheatSheet = null;
        } else {
            cheatSheet = CheatSheetSharedPref.getCheatSheet(this, getCurSport(), curLeagueId);
            CheatSheetSharedPref.setCheatSheetIsDirty(this, getCurSport(), curLeagueId, false);
        }
    }

    /**
     * Hook for fragments to persist their edits to the shared sheet.
     */
    @Override
    public void saveDraftKitChanges() {
        saveData();
    }

    /**
     * Read from Util on each call rather than cached, so it follows the current setting.
     */
    @Override
    public boolean isCheatSheetInTrialMode() {
        return Util.isTrialModeEnabled(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is asked first so the home icon opens or closes the drawer instead of
        // reaching the branches below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            // The transition depends on a resource flag: side slides when it marks landscape,
            // vertical slides otherwise.
            if (getResources().getBoolean(R.bool.is_landscape)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            return true;
        } else if (id == R.id.action_player_search) {
            Intent intent = new Intent(this, PlayerSearchActivity.class);
            // Search receives the football sport and the current league id, which is null if no
            // league has been loaded yet.
            intent.putExtra(Constants.EXTRA_SPORT, Constants.SPORT_FOOTBALL);
            intent.putExtra(Constants.EXTRA_LEAGUE_ID, curLeagueId);
            startActivity(intent);
            if (getResources().getBoolean(R.bool.is_landscape)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener in onCreate has its page index set as an Integer tag.
        int pos = (Integer) v.getTag();
        // Moving the pager fires onPageSelected, which recolors the buttons.
        viewPager.setCurrentItem(pos, true);
    }

    /**
     * Posts the page-selected event, resets all four buttons to the inactive color, then
     * highlights the one for the position; an unknown position leaves all four inactive.
     */
    void updatePagerButtons(int position) {
        EventBus.getDefault().post(new Event.ViewPagerPageSelectedEvent(position));

        final int activeColor = getResources().getColor(R.color.header_text_active);
        final int inactiveColor = getResources().getColor(R.color.header_text_inactive);
        playersBtn.setTextColor(inactiveColor);
        queueBtn.setTextColor(inactiveColor);
        summaryBtn.setTextColor(inactiveColor);
        playerNewsBtn.setTextColor(inactiveColor);

        switch (position) {
            case VIEWPAGER_POS_PLAYERS:
                playersBtn.setTextColor(activeColor);
                break;

            case VIEWPAGER_POS_QUEUE:
                queueBtn.setTextColor(activeColor);
                break;

            case VIEWPAGER_POS_SUMMARY:
                summaryBtn.setTextColor(activeColor);
                break;

            case VIEWPAGER_POS_PLAYER_NEWS:
                playerNewsBtn.setTextColor(activeColor);
                break;

            default:
                break;
        }
    }

    /**
     * Only player changes reload here; league changes are already loaded by initCheatsheet before
     * it posts the same event type. The reload also clears the dirty flag.
     */
    public void onEvent(Event.RefreshCheatSheetEvent event) {
        if (event.isPlayerChanged()) {
            loadCheatSheet();
        }
    }

    /**
     * The state adapter lets off-screen page fragments be destroyed and later rebuilt with their
     * saved state.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case VIEWPAGER_POS_PLAYERS:
                    fragment = CheatSheetPlayerFragment.newInstance(position);
                    break;

                case VIEWPAGER_POS_QUEUE:
                    fragment = CheatSheetQueueFragment.newInstance(position);
                    break;

                case VIEWPAGER_POS_SUMMARY:
                    fragment = CheatSheetSummaryFragment.newInstance(position);
                    break;

                default:
                    fragment = CheatSheetPlayerNewsFragment.newInstance(VIEWPAGER_POS_PLAYER_NEWS);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages, one per VIEWPAGER_POS constant.
            return 4;
        }
    }
}
