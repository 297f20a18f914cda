/*
 * Holds the payload classes posted on the default EventBus. CheatSheetAction posts
 * RefreshCheatSheetEvent and OpponentTeamSelectedEvent. Most payloads are plain carriers of a page
 * index, team id, flag or value; RefreshCheatSheetEvent carries three change flags set through
 * setters.
 */
package com.renvivex.sports.draftkit;

public class Event {
    public static class OpponentTeamSelectedEvent {
        public String teamId;
        public OpponentTeamSelectedEvent(String teamId) {
            this.teamId = teamId;
        }
    }

    public static class PageSettledEvent {
        public int page;
        public PageSettledEvent(int page) {
            this.page = page;
        }
    }

    /**
     * All three flags start false, so a receiver only sees the ones the poster set.
     */
    public static class RefreshCheatSheetEvent {
        private boolean leagueChanged;
        private boolean playerChanged;
        private boolean playerQueueChanged;

        /**
         * Empty on purpose: flags are set afterwards through the setters, as in
         * setPlayerChanged(true).
         */
        public RefreshCheatSheetEvent() {
        }

        public boolean isLeagueChanged() {
            return leagueChanged;
        }

        /**
         * Returns this so that setters can be chained on a new event.
         */
        public RefreshCheatSheetEvent setLeagueChanged(boolean leagueChanged) {
            this.leagueChanged = leagueChanged;
            return this;
        }

        public boolean isPlayerChanged() {
            return playerChanged;
        }

        public RefreshCheatSheetEvent setPlayerChanged(boolean playerChanged) {
            this.playerChanged = playerChanged;
            return this;
        }

        public boolean isPlayerQueueChanged() {
            return playerQueueChanged;
        }

        /**
         * Returns void, unlike the other two setters, so this one cannot be chained.
         */
        public void setPlayerQueueChanged(boolean playerQueueChanged) {
            this.playerQueueChanged = playerQueueChanged;
        }
    }

    public static class RankListUpdatedEvent {
        public boolean success;
        public RankListUpdatedEvent(boolean success) {
            this.success = success;
        }
    }

    public static class ScoringRulesAvailableEvent {
    }

    public static class ScoringRulesSavedToServerEvent {
    }

    /**
     * Pairs a list position with the new value text for it.
     */
    public static class UpdateValueStatEvent {
        public int position;
        public String value;
        public UpdateValueStatEvent(int position, String value) {
            this.position = position;
            this.value = value;
        }
    }

    public static class ViewPagerPageSelectedEvent {
        public int page;
        public ViewPagerPageSelectedEvent(int page) {
            this.page = page;
        }
    }

    /**
     * Wraps one NetworkError reason so a single event type can report every network failure.
     */
    public static class NetworkErrorEvent {
        public NetworkError networkError;
        public NetworkErrorEvent(NetworkError networkError) {
            this.networkError = networkError;
        }
    }
}
