/*
 * Reasons for a failed network operation, carried by NetworkErrorEvent.
 */
package com.renvivex.sports.draftkit;

public enum NetworkError {
    NO_NETWORK_CONNECTION,
    UNABLE_TO_GET_SCORING_RULES,
    UNABLE_TO_SAVE_SCORING_RULES,
    UNABLE_TO_UPDATE_RANKLIST,
    UNABLE_TO_SAVE_TEAM_ROSTERS,
}
