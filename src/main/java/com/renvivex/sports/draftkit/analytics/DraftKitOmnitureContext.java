/*
 * Collects Adobe Omniture context data for one tracking call in a single string-keyed HashMap. A
 * Builder wraps one fresh instance, and the private constructor seeds it with the fixed site code,
 * site type and primary report suite entries. Each builder call writes one more entry through a
 * private setter, and build() then derives the siteSection and siteHier strings from the
 * SiteSection given to the builder. Event flags are stored as the string "1" under their own key.
 * toMap() hands the finished map to the caller for sending.
 */
package com.renvivex.sports.draftkit.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DraftKitOmnitureContext {

    /**
     * MI_ID and USER_ID hold the same key string, so setMId and setUserId write one shared entry
     * and the later call replaces the earlier value.
     */
    private static final String MI_ID = "userId";
    private static final String PAGE_TYPE = "pageType";
    private static final String SITE_CODE = "siteCode";
    private static final String SITE_TYPE = "siteType";
    private static final String SITE_PRIMARY_RSID = "sitePrimaryRsid";
    private static final String SITE_SECTION = "siteSection";
    private static final String SITE_HIER = "siteHier";

    private static final String NODE_NAME = "nodeName";
    private static final String USER_TYPE = "userType";
    private static final String USER_STATE = "userState";
    private static final String SCREEN_NAME = "screenName";
    private static final String ERROR_CODE = "errorCode";
    private static final String ERROR_TEXT = "errorText";

    private static final String PLAYER_NAME = "playerName";

    private static final String PLAYER_ID = "playerId";

    private static final String USER_ID = "userId";

    private static final String USER_IS_AUTHENTICATED = "userIsAuthenticated";
    private static final String USER_EVENT_LOGIN_SUCCESS = "userEventLoginSuccess";

    private static final String PAGE_EVENT_UPGRADE_UPSELL = "pageEventUpgradeUpsell";
    private static final String PAGE_EVENT_PAYMENT_NEW = "pageEventPaymentNew";
    private static final String PAGE_EVENT_RESTORE = "pageEventRestore";
    private static final String PAGE_EVENT_SKIP_TOUR = "pageEventSkipTour";
    private static final String PAGE_EVENT_UPGRADE_TOUR = "pageEventUpgradeTour";

    private static final String TEAM_NAME = "teamName";

    /**
     * String values for SiteSection.serviceLevel; OmnitureTrackingUtil chooses between them from
     * the login's purchase state.
     */
    public static final class ServiceLevelConstants {
        public static final String FREE = "free";
        public static final String PAID = "paid";
    }

    /**
     * Values for the userType entry; the tracking helpers pair anon with not authenticated and
     * registered with authenticated.
     */
    public static final class UserTypeConstants {
        public static final String ANON = "anon";
        public static final String REGISTERED = "registered";
    }

    public static final class UserStateConstants {
        public static final String NOT_AUTHENTICATED = "not authenticated";
        public static final String AUTHENTICATED = "authenticated";
    }

    /**
     * Mutable holder for the six parts of the site path. project, channel and productLine default
     * to fixed values and the other three start empty, so callers usually set only serviceLevel,
     * feature and subFeature before building.
     */
    public static final class SiteSection {
        public String project = "fantasy news";
        public String channel = "nfl";
        public String productLine = "draft kit";
        public String serviceLevel = "";
        public String feature = "";
        public String subFeature = "";

        public SiteSection() { }
    }

    /**
     * Single store for every entry; a repeated put on the same key keeps only the last value.
     */
    private HashMap<String, Object> contextData = new HashMap<>();

    /**
     * Private so that instances come only from Builder; the three entries put here are present in
     * every map that toMap returns.
     */
    private DraftKitOmnitureContext() {
        contextData.put(SITE_CODE, "cbssports");
        contextData.put(SITE_TYPE, "native app");
        contextData.put(SITE_PRIMARY_RSID, "cbsicbssportsdraftkitapp");
    }

    private static final String ARTICLE_ID = "articleId";
    private static final String ARTICLE_TITLE = "articleTitle";
    private static final String ARTICLE_AUTHOR_ID = "articleAuthorId";
    private static final String ARTICLE_AUTHOR_NAME = "articleAuthorName";
    private static final String LEAGUE_ID = "leagueId";
    private static final String LEAGUE_NAME = "leagueName";
    private static final String TEAM_ID = "teamId";
    private static final String ARTICLE_TYPE = "articleType";

    /**
     * Each Builder owns exactly one context, created along with the builder, and every setter call
     * writes into that context at once instead of buffering. The SiteSection is kept by reference
     * and read only in build(), so field changes made after the constructor but before build()
     * still appear in the output.
     */
    public static final class Builder {

        DraftKitOmnitureContext context = new DraftKitOmnitureContext();
        SiteSection siteSection;

        public Builder(SiteSection siteSection) {
            this.siteSection = siteSection;
        }

        public Builder mId(String miId) {
            context.setMId(miId);
            return this;
        }

        public Builder pageType(String pageType) {
            context.setPageType(pageType);
            return this;
        }

        public Builder screenName(String screenName) {
            context.setScreenName(screenName);
            return this;
        }

        public Builder leagueId(String leagueId) {
            context.setLeagueId(leagueId);
            return this;
        }

        public Builder leagueName(String leagueName) {
            context.setLeagueName(leagueName);
            return this;
        }

        public Builder playerId(String playerId) {
            context.setPlayerId(playerId);
            return this;
        }

        public Builder playerName(String playerName) {
            context.setPlayerName(playerName);
            return this;
        }

        public Builder teamId(String teamId) {
            context.setTeamId(teamId);
            return this;
        }

        public Builder teamName(String teamName) {
            context.setTeamName(teamName);
            return this;
        }

        public Builder userHasSuccessfullyLoggedIn() {
            context.setUserEventLoginSuccess();
            return this;
        }

        public Builder userIsAuthenticated() {
            context.setUserIsAuthenticated();
            return this;
        }

        public Builder userState(String userState) {
            context.setUserState(userState);
            return this;
        }

        public Builder userType(String userType) {
            context.setUserType(userType);
            return this;
        }

        public Builder pageEventUpgradeUpsell() {
            context.setPageEventUpgradeUpsell();
            return this;
        }

        public Builder pageEventPaymentNew() {
            context.setPageEventPaymentNew();
            return this;
        }

        public Builder pageEventRestore() {
            context.setPageEventRestore();
            return this;
        }

        /**
         * Derives siteSection and siteHier from the stored SiteSection and returns the same
         * context object every time. Calling it again recomputes both entries, and setter calls
         * made after build() still change the returned context. A null SiteSection fails here
         * because its fields are read directly.
         */
        public DraftKitOmnitureContext build() {
            context.setSiteSection(siteSection);
            context.setSiteHier(siteSection);
            return context;
        }
    }

    /**
     * Always emits six slots joined by five pipes, turning null or empty parts into empty slots so
     * positions stay fixed. With the defaults plus serviceLevel "free" and feature "cheat sheet",
     * the result is "fantasy news|nfl|draft kit|free|cheat sheet|", and the empty subFeature
     * leaves a trailing pipe.
     */
    private void setSiteSection(SiteSection siteSection) {
        String siteSectionString = String.format(Locale.US, "%s|%s|%s|%s|%s|%s",
                TextUtils.isEmpty(siteSection.project) ? "" : siteSection.project,
                TextUtils.isEmpty(siteSection.channel) ? "" : siteSection.channel,
                TextUtils.isEmpty(siteSection.productLine) ? "" : siteSection.productLine,
                TextUtils.isEmpty(siteSection.serviceLevel) ? "" : siteSection.serviceLevel,
                TextUtils.isEmpty(siteSection.feature) ? "" : siteSection.feature,
                TextUtils.isEmpty(siteSection.subFeature) ? "" : siteSection.subFeature);

        contextData.put(SITE_SECTION, siteSectionString);
    }

    /**
     * Unlike setSiteSection, this method drops null or empty parts entirely, so the result has no
     * empty slots and its length varies. The same example as above gives "fantasy news|nfl|draft
     * kit|free|cheat sheet".
     */
    private void setSiteHier(SiteSection siteSection) {
        StringBuilder hierBuilder = new StringBuilder();
        final String[] sections = new String[]{
                siteSection.project,
                siteSection.channel,
                siteSection.productLine,
                siteSection.serviceLevel,
                siteSection.feature,
                siteSection.subFeature
        };

        // Appends a pipe after every kept part, which leaves exactly one extra pipe at the end
        // whenever at least one part was kept.
        for (String each : sections) {
            if (!TextUtils.isEmpty(each)) {
                hierBuilder.append(each).append("|");
            }
        }

        //  %project|%channel|%productLine|%serviceLevel|%feature|%subFeature
        // Strip trailing | if present
        if (!TextUtils.isEmpty(hierBuilder)) {
            // Guarded by the emptiness check because deleteCharAt(-1) would throw when all six
            // parts are empty; in that case siteHier is stored as an empty string.
            hierBuilder.deleteCharAt(hierBuilder.length() - 1);
        }

        contextData.put(SITE_HIER, hierBuilder.toString());
    }

    /**
     * These value setters store their argument as given, null included, with no trimming or
     * validation; a repeated call overwrites the earlier value.
     */
    private void setPageType(String pageType) {
        contextData.put(PAGE_TYPE, pageType);
    }

    private void setScreenName(String screenName) {
        contextData.put(SCREEN_NAME, screenName);
    }

    private void setArticleId(String articleId) {
        contextData.put(ARTICLE_ID, articleId);
    }

    private void setArticleTitle(String articleTitle) {
        contextData.put(ARTICLE_TITLE, articleTitle);
    }

    private void setArticleAuthorId(String articleAuthorId) {
        contextData.put(ARTICLE_AUTHOR_ID, articleAuthorId);
    }

    private void setArticleAuthorName(String articleAuthorName) {
        contextData.put(ARTICLE_AUTHOR_NAME, articleAuthorName);
    }

    private void setLeagueId(String leagueId) {
        contextData.put(LEAGUE_ID, leagueId);
    }

    private void setLeagueName(String leagueName) {
        contextData.put(LEAGUE_NAME, leagueName);
    }

    private void setPlayerId(String playerId) {
        contextData.put(PLAYER_ID, playerId);
    }

    private void setPlayerName(String playerName) {
        contextData.put(PLAYER_NAME, playerName);
    }

    private void setTeamId(String teamId) {
        contextData.put(TEAM_ID, teamId);
    }

    private void setTeamName(String teamName) {
        contextData.put(TEAM_NAME, teamName);
    }

    private void setUserId(String userId) {
        contextData.put(USER_ID, userId);
    }

    /**
     * Flag setters store the string "1" rather than a boolean; nothing in this class removes a
     * flag once it is set.
     */
    private void setUserEventLoginSuccess() {
        contextData.put(USER_EVENT_LOGIN_SUCCESS, "1");
    }

    private void setUserIsAuthenticated() {
        contextData.put(USER_IS_AUTHENTICATED, "1");
    }

    private void setUserState(String userState) {
        contextData.put(USER_STATE, userState);
    }

    private void setUserType(String userType) {
        contextData.put(USER_TYPE, userType);
    }

    private void setErrorCode(String errCode) {
        contextData.put(ERROR_CODE, errCode);
    }

    private void setErrorText(String errText) {
        contextData.put(ERROR_TEXT, errText);
    }

    private void setPageEventUpgradeUpsell() {
        contextData.put(PAGE_EVENT_UPGRADE_UPSELL, "1");
    }

    private void setPageEventPaymentNew() {
        contextData.put(PAGE_EVENT_PAYMENT_NEW, "1");
    }

    private void setPageEventRestore() {
        contextData.put(PAGE_EVENT_RESTORE, "1");
    }

    private void setPageEventSkipTour() {
        contextData.put(PAGE_EVENT_SKIP_TOUR, "1");
    }

    private void setPageEventUpgradeTour() {
        contextData.put(PAGE_EVENT_UPGRADE_TOUR, "1");
    }

    private void setMId(String miId) {
        contextData.put(MI_ID, miId);
    }

    /**
     * Returns the backing map itself rather than a copy, so edits by the caller change this
     * context, and later builder calls also show up in a map already returned.
     */
    public Map<String, Object> toMap() {
        return contextData;
    }
}
