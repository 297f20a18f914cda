/*
 * Builds and handles the settings list inside SettingsActivity. initSettingsAdapter fills a
 * SettingsAdapter with headers and rows that are tagged by the SETTING_ and ACTION_ ids, and it
 * rebuilds the list on every onStart and whenever RefreshSettingsEvent arrives after a logout.
 * onListItemClick dispatches on the tapped row's id to open a league's settings, create a league,
 * open web pages or the store, send feedback, upgrade or log in. Login results come back through
 * onActivityResult and go to the host activity via SettingsListener, so the host must implement
 * that interface.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.SettingsItem;
import com.renvivex.sports.draftkit.widget.SettingsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment {

    public static final String TAG = "settings_main";

    /**
     * These ids share one space with the SETTING_ values, because rows carry them and
     * onListItemClick switches on them, so every value must stay distinct.
     */
    static final int ACTION_CREATE_LEAGUE = 2;


    static final int SETTING_LEAGUE_SETTINGS = 1;
    static final int SETTING_LOGIN = 10;
    static final int SETTING_PRIVACY_POLICY = 4;
    static final int SETTING_TERMS_OF_SERVICE = 5;
    static final int SETTING_MOBILE_USER_AGREEMENT = 6;
    static final int SETTING_SEND_FEEDBACK = 7;
    static final int SETTING_RATE_OUR_APP = 8;
    static final int SETTING_UPGRADE = 9;

    SettingsAdapter adapter;
    List<DraftKitLeague> draftKitLeagues;
    SettingsListener settingsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		try {
			// The cast makes a host that does not implement SettingsListener fail at attach time
			// with a message naming the interface. Without it, the failure would come later, on
			// the first login result.
			settingsListener = (SettingsListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " +SettingsListener.class.getSimpleName());
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selector is drawn on top of each row so the custom pressed background shows over the
        // row contents.
        getListView().setDrawSelectorOnTop(true);
        getListView().setSelector(R.drawable.selectable_background_draftkit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login started from this fragment returns its result here rather than to the activity,
        // so the fragment passes it on to the same onLogin handler.
        if (requestCode == SettingsActivity.LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            settingsListener.onLogin();
        } 
    }

            
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration in onActivityCreated is paired with unregister in onDestroy, so the
        // fragment receives RefreshSettingsEvent for its whole lifetime, even while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding in onStart means the list reflects any league or login change made on another
        // screen when the user comes back.
        initSettingsAdapter();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public interface SettingsListener {
        public void onLogin();
    }
  
    /**
     * Rebuilds the list after LogoutTask has switched the app back to trial mode.
     */
    public void onEvent(SettingsActivity.RefreshSettingsEvent event) {
        initSettingsAdapter();
    }

    /*
    * Builds the settings list for the current (trial or logged-in) mode
    */
    void initSettingsAdapter() {
        // Each call replaces the adapter with a new one instead of changing the old one. In trial
        // mode the order is Upgrade header, upgrade row, My Leagues header, login row, the single
        // free trial league, then General. A logged-in list instead shows each stored league
        // followed by a create-league row.
        boolean inTrialMode = Util.isTrialModeEnabled(getActivity());

        adapter = new SettingsAdapter(getActivity());
        setListAdapter(adapter);

        if (inTrialMode) {
            adapter.add(SettingsItem.createHeader(getString(R.string.upgrade)));
            adapter.add(SettingsItem.createItemTwoLines(SETTING_UPGRADE,
                    getString(R.string.limited_access_text_1),
                    getString(R.string.limited_access_text_2)));

        }
        if (inTrialMode) {
            draftKitLeagues = new ArrayList<DraftKitLeague>();
            // Trial mode lists only a league built by Util.createFreeTrialLeague, never the stored
            // leagues.
            DraftKitLeague draftKitLeague = Util.createFreeTrialLeague(getActivity());
            draftKitLeagues.add(draftKitLeague);
        } else {
            draftKitLeagues = Util.getDraftKitLeagues(getActivity());
        }

        adapter.add(SettingsItem.createHeader(getString(R.string.my_leagues)));

        if (inTrialMode) {
            adapter.add(SettingsItem.createItemTwoLines(SETTING_LOGIN,
                    getString(R.string.my_leageus_upgrade_text_1),
                    getString(R.string.mu_leagues_upgrade_text_2)));
        }

        for (DraftKitLeague draftKitLeague : draftKitLeagues) {
            // Each league row keeps its DraftKitLeague as the tag, and editLeagueSettings reads it
            // back from there.
            adapter.add(SettingsItem.createItem(SETTING_LEAGUE_SETTINGS, draftKitLeague.getLeagueName(), draftKitLeague));
        }

        if (!inTrialMode) {
            adapter.add(SettingsItem.createItem(ACTION_CREATE_LEAGUE, getString(R.string.create_new_league), R.drawable.plus_sign));
        }

        adapter.add(SettingsItem.createHeader(getString(R.string.general)));

        adapter.add(SettingsItem.createItem(SETTING_PRIVACY_POLICY, getString(R.string.privacy_policy)));
        adapter.add(SettingsItem.createItem(SETTING_TERMS_OF_SERVICE, getString(R.string.terms_of_service)));
        adapter.add(SettingsItem.createItem(SETTING_MOBILE_USER_AGREEMENT, getString(R.string.mobile_user_agreement)));
        adapter.add(SettingsItem.createItem(SETTING_SEND_FEEDBACK, getString(R.string.send_feedback)));
        adapter.add(SettingsItem.createItem(SETTING_RATE_OUR_APP, getString(R.string.rate_our_app)));

        adapter.notifyDataSetChanged();
        
    }
    
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        SettingsItem settingsItem = (SettingsItem)l.getItemAtPosition(position);

        // Any id not listed here, such as one a header might carry, falls through and the tap does
        // nothing.
        switch (settingsItem.getSettingId()) {
        case SETTING_LEAGUE_SETTINGS:
            editLeagueSettings(settingsItem);
            break;
        case ACTION_CREATE_LEAGUE:
            createNewLeague();
            break;
        case SETTING_PRIVACY_POLICY:
            showPrivacyPolicy();
            break;
        case SETTING_TERMS_OF_SERVICE:
            showTermsOfService();
            break;
        case SETTING_MOBILE_USER_AGREEMENT:
            showMobileUserAgreement();
            break;
        case SETTING_SEND_FEEDBACK:
            sendFeedBack();
            break;
        case SETTING_RATE_OUR_APP:
            showAppRater();
            break;
        case SETTING_UPGRADE:
            showUpgradeActivity();
            break;
        case SETTING_LOGIN:
            showLoginActivity();
            break;
     
        }
        
    }
   
    
    private void sendFeedBack() {
        Login login = Util.getLogin(getActivity());
        // The user name is left empty when there is no login or when its userId is empty, so the
        // body never contains a null.
        String userName = login != null &&  !TextUtils.isEmpty(login.userId) ? login.userId : "";
        // The body opens with empty lines so the user can type above the appended device and
        // account details.
        String feedbackBody = "\n";
        feedbackBody += "\n Version: 1.1.0+1";
        feedbackBody += "\n OS API Level: " + Build.VERSION.SDK_INT;
        feedbackBody += "\n Device: " + Build.MODEL;
        feedbackBody += "\n User Name: " + userName;

        // create the send intent 
         Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
         //set the type 
         emailIntent.setType("plain/text");
         //add the recipients 
         emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@draftkit.example" });
         //add the subject
         emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for Fantasy Draft Kit");
      
         emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedbackBody);          
         // A chooser is shown so the user picks which app sends the message, instead of one fixed
         // default.
         startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
    }
    
    private void openUrl(String url) {
        // If no installed app handles the URI scheme, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    void showAppRater() {
        openUrl("market://details?id=com.renvivex.sports.draftkit");
    }
    
    void showMobileUserAgreement() {
        openUrl("https://support.draftkit.example/articles/mobile-app-eula");
    }
    
    void showTermsOfService() {
        openUrl("https://support.draftkit.example/articles/terms-of-use");
    }

    void showPrivacyPolicy() {

        openUrl("https://support.draftkit.example/articles/privacy-policy");	
    }

    void showUpgradeActivity() {
        Util.showUpgradeActivity(this);
    }
    
    void showLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, SettingsActivity.LOGIN_REQUEST);		
    }
    
    void createNewLeague() {
        Login login = Util.getLogin(getActivity());
        if (login == null) {
            // Creating a league requires a stored login; without one, the user only gets a toast.
            Toast.makeText(getActivity(), getString(R.string.please_login_to_create_league), Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(getActivity(), CreateCheatSheetActivity.class));
        }
    }
	
    void editLeagueSettings(SettingsItem settingsItem) {

        // The temporary scoring settings are cleared before the current league changes, so the
        // next LeagueSettingsActivity starts without them.
        Util.clearTempStoredScoringSettings(getActivity());  
        
        DraftKitLeague draftKitLeague = (DraftKitLeague)settingsItem.getTag();

        Util.setCurLeagueId(getActivity(),draftKitLeague.getLeagueId());                       
               
        Intent intent = new Intent(getActivity(), LeagueSettingsActivity.class);
        // The name comes from the row text, which initSettingsAdapter set from getLeagueName,
        // while the id and the sport come from the tagged league.
        intent.putExtra(Constants.EXTRA_LEAGUE_NAME, settingsItem.getText().toString());
        intent.putExtra(Constants.EXTRA_LEAGUE_ID, draftKitLeague.getLeagueId());
        intent.putExtra(Constants.EXTRA_SPORT, draftKitLeague.getSport());

        getActivity().startActivity(intent);   
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
}
