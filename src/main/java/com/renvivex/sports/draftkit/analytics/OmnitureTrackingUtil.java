/*
 * Sends Adobe Mobile Analytics state and action calls for the draft kit screens and purchase
 * events. Most public methods read the stored login and current league, derive the user id, trial
 * mode and service level, fill a SiteSection with a fixed feature and subFeature, and chain
 * page-specific values onto a DraftKitOmnitureContext.Builder. prepareBuilderWithCommonSettings
 * then adds the user type and state, build() turns the site section into its two strings, and the
 * resulting map goes to Analytics.trackState for screens or Analytics.trackAction for events. The
 * commissioner login method takes a Login directly and sets the user fields by hand.
 */
package com.renvivex.sports.draftkit.analytics;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.model.Login;


/**
 * An utility that presents a set of static methods in order to conveniently produce correct Adobe Omniture data.
 */
public final class OmnitureTrackingUtil {

    /**
     * Private constructor; the class only holds static methods.
     */
    private OmnitureTrackingUtil() {
    }

    /**
     * Maps the trial flag onto the two paired user fields. Trial gives anon and not authenticated;
     * otherwise the user is registered and authenticated, with the userIsAuthenticated flag set to
     * "1". It mutates the builder passed in and returns that same builder, which is why callers
     * ignore the return value. It must run before the map is sent for these entries to count in
     * that call.
     */
    private static DraftKitOmnitureContext.Builder prepareBuilderWithCommonSettings(DraftKitOmnitureContext.Builder builder, boolean trialModeIsEnabled) {
        String userType = trialModeIsEnabled
                ? DraftKitOmnitureContext.UserTypeConstants.ANON
                : DraftKitOmnitureContext.UserTypeConstants.REGISTERED;

        String userState = trialModeIsEnabled
                ? DraftKitOmnitureContext.UserStateConstants.NOT_AUTHENTICATED
                : DraftKitOmnitureContext.UserStateConstants.AUTHENTICATED;

        builder.userType(userType)
                .userState(userState);

        // In trial mode the userIsAuthenticated key is left out entirely rather than set to
        // another value.
        if (!trialModeIsEnabled) {
            builder.userIsAuthenticated();
        }
        return builder;
    }

    /**
     * The screen and action methods below follow the same steps as this one. When no login is
     * stored, the user id passed to mId is null and is stored as null. The name passed to
     * trackState is a literal string and is not derived from the SiteSection, so changing feature
     * or subFeature here does not change it.
     */
    public static void trackStateCheatSheet(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        // identifyUserServiceLevel reads the login again on its own instead of reusing the local
        // login.
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "cheat sheet";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("tools")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        // trackState reports a screen view; the name ends in a slash when there is no subFeature.
        Analytics.trackState("nfl/cheat sheet/", builder.build().toMap());
    }

    /**
     * Shares the cheat sheet feature with trackStateCheatSheet and adds a subFeature. For a
     * purchased login, siteHier is "fantasy news|nfl|draft kit|paid|cheat sheet|my player news",
     * and siteSection has the same text because no slot is empty.
     */
    public static void trackStateMyPlayerNews(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "cheat sheet";
        siteSection.subFeature = "my player news";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("stories")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/cheat sheet/my player news", builder.build().toMap());
    }

    public static void trackStateAllPlayerNews(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "cheat sheet";
        siteSection.subFeature = "all player news";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("stories")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/cheat sheet/all player news", builder.build().toMap());
    }

    /**
     * playerId and playerName are stored exactly as passed, null included, alongside the usual
     * user fields.
     */
    public static void trackStatePlayerProfile(Context context, String playerId, String playerName) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "players";
        siteSection.subFeature = "profiles";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("profiles")
                .playerId(playerId)
                .playerName(playerName)
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/players/profiles", builder.build().toMap());
    }

    public static void trackStateSettings(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "settings";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("configuration")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/settings/", builder.build().toMap());
    }

    public static void trackStateCreateLeague(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "settings";
        siteSection.subFeature = "create league";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("configuration")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/settings/create league", builder.build().toMap());
    }

    /**
     * The league passed in is stored as leagueId and leagueName. It is separate from the current
     * league id read from storage, which only feeds the trial mode check.
     */
    public static void trackStateLeagueSettings(Context context, String leagueId, String leagueName) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "settings";
        siteSection.subFeature = "league settings";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("configuration")
                .leagueId(leagueId)
                .leagueName(leagueName)
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/settings/league settings", builder.build().toMap());
    }

    public static void trackStateLogin(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "login";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("account")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/login/", builder.build().toMap());
    }

    public static void trackStateUpgradePrompt(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);


        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "splash";
        siteSection.subFeature = "upgrade prompt";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("splash")
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackState("nfl/splash/upgrade prompt", builder.build().toMap());
    }

    /**
     * Uses the same site section and page type as trackStateUpgradePrompt. The two calls differ
     * only in the upgrade upsell flag "1" and in sending through trackAction instead of
     * trackState.
     */
    public static void trackActionUpgradeClicked(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "splash";
        siteSection.subFeature = "upgrade prompt";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("splash")
                .pageEventUpgradeUpsell()
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackAction("trackUpgradeUpsell", builder.build().toMap());
    }

    /**
     * Sends the new purchase action with the pageEventPaymentNew flag. The service level is read
     * while this runs, so it reflects whatever hasPurchased reports at that moment.
     */
    public static void trackActionNewPaymentEvent(Context context) {
        final Login login = Util.getLogin(context);
        final String curLeagueId = Util.getCurLeagueId(context);
        final String userId = login == null ? null : login.getMiId();
        final boolean trialMode = Util.isTrialModeEnabled(login, curLeagueId);

        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = identifyUserServiceLevel(context);
        siteSection.feature = "upgrade";
        siteSection.subFeature = "new purchase";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("purchase")
                .pageEventPaymentNew()
                .mId(userId);

        prepareBuilderWithCommonSettings(builder, trialMode);
        Analytics.trackAction("trackPaymentNew", builder.build().toMap());
    }

    /**
     * Takes the Login directly instead of reading it from storage and does not call
     * prepareBuilderWithCommonSettings. The user is therefore always reported as registered and
     * authenticated, with the authenticated flag set, whatever the trial state; a null login only
     * leaves the user id null.
     */
    public static void trackActionCommissionerLoginSuccess(Login login) {
        String miId = null;
        if (login != null) miId = login.getMiId();

        // This is an exception to the standards.  'free' is not obtained via standard means
        final DraftKitOmnitureContext.SiteSection siteSection = new DraftKitOmnitureContext.SiteSection();
        siteSection.serviceLevel = DraftKitOmnitureContext.ServiceLevelConstants.FREE;
        siteSection.feature = "login";
        // With an empty subFeature, siteSection becomes "fantasy news|nfl|draft kit|free|login|"
        // and siteHier "fantasy news|nfl|draft kit|free|login".
        siteSection.subFeature = "";

        DraftKitOmnitureContext.Builder builder = new DraftKitOmnitureContext.Builder(siteSection)
                .pageType("account")
                .userType(DraftKitOmnitureContext.UserTypeConstants.REGISTERED)
                .userState(DraftKitOmnitureContext.UserStateConstants.AUTHENTICATED)
                .userIsAuthenticated()
                .mId(miId);

        Analytics.trackAction("trackLoginSuccess", builder.build().toMap());

    }

    /**
     * Returns paid only when a stored login exists and reports a purchase; a missing login and a
     * login without a purchase both give free. Only the two ServiceLevelConstants values can come
     * back.
     */
    private static String identifyUserServiceLevel(final Context context) {
        final Login loginUser = Util.getLogin(context);
        final String stateServiceLevel = loginUser == null
                ? DraftKitOmnitureContext.ServiceLevelConstants.FREE
                : loginUser.hasPurchased()
                ? DraftKitOmnitureContext.ServiceLevelConstants.PAID
                : DraftKitOmnitureContext.ServiceLevelConstants.FREE;
        return stateServiceLevel;
    }
}
