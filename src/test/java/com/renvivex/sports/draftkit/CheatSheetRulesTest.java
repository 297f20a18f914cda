package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renvivex.sports.draftkit.model.CheatSheet;
import com.renvivex.sports.draftkit.model.CheatSheet.DraftResult;
import com.renvivex.sports.draftkit.model.DraftKitLeague;
import com.renvivex.sports.draftkit.model.DraftPick;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The rules the cheat sheet jobs rest on: where CheatSheet.draftPlayer puts a player and which pick it fills, what a
 * failed draft leaves, putting a player back in the pool, and the picks a rebuild lays out for snake and non-snake
 * drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatSheetRulesTest {

    /** A roster as the API sends it: QB 1, RB 1, FLEX 1, K 1, and a disabled TE. */
    static final String ROSTERS = "{\"groups\":[{\"id\":1,\"name\":\"Active\",\"abbrev\":\"ACT\",\"positions\":["
            + "{\"abbrev\":\"QB\",\"max\":\"1\",\"enabled\":1},{\"abbrev\":\"RB\",\"max\":\"1\",\"enabled\":1},"
            + "{\"abbrev\":\"FLEX\",\"max\":\"1\",\"enabled\":1},{\"abbrev\":\"K\",\"max\":\"1\",\"enabled\":1},"
            + "{\"abbrev\":\"TE\",\"max\":\"1\",\"enabled\":0}]}]}";

    static final String MY_TEAM = "1";

    /** Three teams in draft order 1, 7, 3 (my team first), as the splash and create-league build a sheet. */
    static CheatSheet sheet(int rounds) {
        TeamRosters rosters = new Gson().fromJson(ROSTERS, TeamRosters.class);
        rosters.initDefaultPositionUserValues();
        DraftKitLeague league = new DraftKitLeague();
        league.setLeagueId("42");
        league.setTeamId(MY_TEAM);
        league.setSport("football");
        CheatSheet sheet = new CheatSheet();
        sheet.setLeague(league);
        sheet.setTeamRosters(rosters);
        sheet.init(rounds, Arrays.asList(MY_TEAM, "7", "3"), Arrays.asList("Mine", "Sevens", "Threes"));
        return sheet;
    }

    static List<String> pickTeams(CheatSheet sheet) {
        List<String> teams = new ArrayList<>();
        for (DraftPick pick : sheet.getDraftPicks()) {
            teams.add(pick.getTeamId());
        }
        return teams;
    }

    static List<Integer> filledPicks(CheatSheet sheet) {
        List<Integer> filled = new ArrayList<>();
        for (int i = 0; i < sheet.getDraftPicks().size(); i++) {
            if (sheet.getDraftPicks().get(i).getPlayerId() != null) {
                filled.add(i);
            }
        }
        return filled;
    }

    @Test
    public void draftFillsThePrimarySlotThenAnEligibleOneThenReserves() {
        CheatSheet sheet = sheet(8);
        assertEquals(Arrays.asList("QB", "RB", "FLEX", "K", "RES"), sheet.getRosterPositions());
        assertEquals(4, sheet.getNumDefaultReserves());

        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "k1", "K", "K"));
        // FLEX is open, but only offense positions may fill it.
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "k2", "K", "K,FLEX"));
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "rb1", "RB", "RB,FLEX"));
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "rb2", "RB", "RB,FLEX"));
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "rb3", "RB", "RB,FLEX"));
        // A position the roster does not have (TE is disabled) goes to reserves.
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer(MY_TEAM, "te1", "TE", "TE,FLEX"));

        Map<String, List<String>> roster = sheet.getTeamDraftRoster("Mine");
        assertEquals(Arrays.asList("k1"), roster.get("K"));
        assertEquals(Arrays.asList("rb1"), roster.get("RB"));
        assertEquals(Arrays.asList("rb2"), roster.get("FLEX"));
        assertEquals(Arrays.asList("k2", "rb3", "te1"), roster.get("RES"));
        assertEquals(Arrays.asList(), roster.get("QB"));
        assertEquals(2, sheet.getNumberPicksRemainingForTeam(MY_TEAM));
        assertTrue(sheet.isPlayerDraftedToMyTeam("te1"));
    }

    @Test
    public void draftFillsTheTeamsEarliestOpenPickUntilItHasNoneAndThenChangesNothing() {
        CheatSheet sheet = sheet(3);
        // Snake picks of three teams: 1 7 3 | 3 7 1 | 1 7 3; my team picks at 0, 5 and 6.
        sheet.draftPlayer(MY_TEAM, "qb1", "QB", "QB");
        sheet.draftPlayer("3", "qb2", "QB", "QB");
        sheet.draftPlayer(MY_TEAM, "rb1", "RB", "RB,FLEX");
        assertEquals(Arrays.asList(0, 2, 5), filledPicks(sheet));
        assertEquals("rb1", sheet.getDraftPicks().get(5).getPlayerId());
        assertEquals(1, sheet.getNumberPicksRemainingForTeam(MY_TEAM));
        assertEquals(2, sheet.getNumberPicksRemainingForTeam("3"));

        sheet.draftPlayer(MY_TEAM, "rb2", "RB", "RB,FLEX");
        String before = new Gson().toJson(sheet);
        assertEquals(DraftResult.NO_MORE_PICKS, sheet.draftPlayer(MY_TEAM, "k1", "K", "K"));
        assertEquals(before, new Gson().toJson(sheet));
        assertFalse(sheet.isPlayerDrafted("k1"));
    }

    @Test
    public void aPlayerPutBackInThePoolFreesHisPickSlotAndCountAndARedraftMovesHim() {
        CheatSheet sheet = sheet(3);
        sheet.draftPlayer(MY_TEAM, "qb1", "QB", "QB");
        sheet.draftPlayer(MY_TEAM, "rb1", "RB", "RB,FLEX");
        sheet.addPlayerToPool("qb1");
        assertFalse(sheet.isPlayerDrafted("qb1"));
        assertEquals(Arrays.asList(5), filledPicks(sheet));
        assertEquals(Arrays.asList(), sheet.getTeamDraftRoster("Mine").get("QB"));
        assertEquals(2, sheet.getNumberPicksRemainingForTeam(MY_TEAM));
        // The freed first pick is the one the next draft fills.
        sheet.draftPlayer(MY_TEAM, "qb2", "QB", "QB");
        assertEquals("qb2", sheet.getDraftPicks().get(0).getPlayerId());

        // Drafting a drafted player again takes him from his old team first.
        sheet.draftPlayer("7", "rb1", "RB", "RB,FLEX");
        assertEquals(2, sheet.getNumberPicksRemainingForTeam(MY_TEAM));
        assertEquals(2, sheet.getNumberPicksRemainingForTeam("7"));
        assertEquals(Arrays.asList("rb1"), sheet.getTeamDraftRoster("Sevens").get("RB"));
        assertEquals(Arrays.asList(), sheet.getTeamDraftRoster("Mine").get("RB"));
        assertEquals(Arrays.asList(0, 1), filledPicks(sheet));
        // Again to the same team: he keeps his slot, and the team its count.
        assertEquals(DraftResult.SUCCESS, sheet.draftPlayer("7", "rb1", "RB", "RB,FLEX"));
        assertEquals(2, sheet.getNumberPicksRemainingForTeam("7"));
        assertEquals(Arrays.asList("rb1"), sheet.getTeamDraftRoster("Sevens").get("RB"));
        assertEquals(Arrays.asList(), sheet.getTeamDraftRoster("Sevens").get("FLEX"));

        // A removed player goes back without touching any pick.
        sheet.removePlayer("k1");
        sheet.addPlayerToPool("k1");
        assertFalse(sheet.isPlayerRemoved("k1"));
        assertEquals(Arrays.asList(0, 1), filledPicks(sheet));
    }

    @Test
    public void rebuildLaysOutPicksForTheDraftFormatAndClearsTheDraft() {
        CheatSheet sheet = sheet(3);
        assertEquals(Arrays.asList("1", "7", "3", "3", "7", "1", "1", "7", "3"), pickTeams(sheet));
        sheet.draftPlayer(MY_TEAM, "qb1", "QB", "QB");
        sheet.enqueuePlayer("rb1");
        sheet.removePlayer("k1");

        sheet.setDraftFormat(CheatSheet.DRAFT_FORMAT_NON_SNAKE);
        sheet.setMaxRounds(4);
        sheet.rebuildDraftKit();
        assertEquals(Arrays.asList("1", "7", "3", "1", "7", "3", "1", "7", "3", "1", "7", "3"), pickTeams(sheet));
        assertFalse(sheet.isPlayerDrafted("qb1"));
        assertFalse(sheet.hasDraftStarted());
        assertTrue(sheet.getPlayerQueue().isEmpty());
        assertFalse(sheet.isPlayerRemoved("k1"));
        assertEquals(4, sheet.getNumberPicksRemainingForTeam("3"));
        assertEquals(Arrays.asList("Sevens", "Threes"), sheet.getOpponentTeamNames());

        // Non-snake: my team's second pick is the first of round two.
        sheet.draftPlayer(MY_TEAM, "qb1", "QB", "QB");
        sheet.draftPlayer(MY_TEAM, "rb1", "RB", "RB");
        assertEquals(Arrays.asList(0, 3), filledPicks(sheet));
    }
}
