/*
 * Tracks a fantasy draft in memory: who owns each pick, which team and roster slot each drafted
 * player holds, and which players were pulled from the pool. init builds the team order, then
 * rebuildDraftKit derives opponent names, the team-id-to-index map, the pick list with per-team
 * pick counts, and the position caps with empty team rosters; league and teamRosters must be set
 * first. draftPlayer and addPlayerToPool then keep draftedPlayers, draftPicks, teamDraftRosters
 * and remainingPicksPerTeam in step, all addressed by a team's index in draftOrder. getPickIndex
 * maps a round and team to a place in the one flat pick list, in snake or non-snake order.
 */
package com.renvivex.sports.draftkit.model;

import android.text.TextUtils;
import android.util.Log;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.model.teamrosters.Group;
import com.renvivex.sports.draftkit.model.teamrosters.Position;
import com.renvivex.sports.draftkit.model.teamrosters.TeamRosters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheatSheet {

    public static enum DraftResult {
        SUCCESS,
        NO_MORE_PICKS,
        NO_ELIGIBLE_POSITION
    };

    /**
     * genTeamRosterCounts gives RES a cap of -1, so draftPlayer's size-below-cap checks never
     * place a player here; it is filled only by the fallback branch.
     */
    public static final String POSITION_RESERVE = "RES";
    public static final String POSITION_FLEX = "FLEX";

    public static final String DRAFT_FORMAT_SNAKE = "snake";
    public static final String DRAFT_FORMAT_NON_SNAKE = "non_snake";

    /**
     * These are the positions whose players may fill a FLEX slot in draftPlayer; matching is exact
     * and case-sensitive.
     */
    public static final String[] PRIMARY_OFFENSE_POSITION = { "QB", "TQB", "RB", "WR", "TE" };
    public static final String[] PRIMARY_INDIVIDUAL_DEFENSE_POSITION = { "DL", "LB", "DB" };

    /**
     * Used as a set: keys are drafted player ids, each mapped to itself by draftPlayer.
     */
    private Map<String, String> draftedPlayers;
    /**
     * Players taken out of the pool without going to any team; it is a plain list, so the same id
     * can be added more than once.
     */
    private List<String> removedPlayers;
    private List<String> myTeamPlayerQueue;
    private List<String> opponentTeamNames;
    private List<String> rosterPositions;
    private String draftFormat;
    /**
     * Rounds not covered by starter slots, set by genTeamRosterCounts as maxRounds minus the sum
     * of the position caps, floored at zero.
     */
    int numDefaultReserves;

    private TeamRosters teamRosters;
    /**
     * Maps a position abbreviation to its slot cap, holding only positions with a positive cap
     * plus RES at -1.
     */
    private Map<String, Integer> teamRosterMaxes;
    /**
     * Maps a team id to its index in draftOrder; the same index selects that team in
     * remainingPicksPerTeam and teamDraftRosters.
     */
    private Map<String, Integer> teamIdIndexs;
    private List<Integer> remainingPicksPerTeam;

    private List<Team> draftOrder;

    /**
     * A flat list of maxRounds times team-count picks in selection order; genDraftPicks stamps
     * each pick with its owning team.
     */
    private List<DraftPick> draftPicks;

    /**
     * Holds one map per team index, from each entry of rosterPositions to the player ids placed
     * there.
     */
    private List<Map<String, List<String>>> teamDraftRosters;
    private DraftKitLeague league;
    private long dateOfLastUpdate;
    private int maxRounds;

    /**
     * Shared scratch buffer; each user clears it with setLength(0) before writing.
     */
    StringBuilder sb = new StringBuilder();

    public DraftKitLeague getLeague() {
        return league;
    }

    public void setLeague(DraftKitLeague league) {
        this.league = league;
    }

    public long getDateOfLastUpdate() {
        return dateOfLastUpdate;
    }

    public void setDateOfLastUpdate(long date) {
        this.dateOfLastUpdate = date;
    }

    public TeamRosters getTeamRosters() {
        return teamRosters;
    }

    public void setTeamRosters(TeamRosters teamRosters) {
        this.teamRosters = teamRosters;
    }

    public List<String> getRosterPositions() {
        return rosterPositions;
    }

    public List<DraftPick> getDraftPicks() {
        return draftPicks;
    }

    /**
     * Returns true as soon as any pick carries a non-empty player id.
     */
    public boolean hasDraftStarted() {
        boolean draftStarted = false;
        for (DraftPick draftPick : draftPicks) {
            if (!TextUtils.isEmpty(draftPick.getPlayerId())) {
                draftStarted = true;
                break;
            }
        }
        return draftStarted;
    }

    public int getNumDefaultReserves() {
        return numDefaultReserves;
    }

    /**
     * teamIds and teamNames are read as parallel lists, so teamNames needs at least as many
     * entries. This resets the format to snake, discarding any earlier setDraftFormat, and then
     * rebuilds all derived state.
     */
    public void init(int maxRounds, List<String> teamIds, List<String> teamNames) {
        this.draftFormat = DRAFT_FORMAT_SNAKE;
        this.draftOrder = new ArrayList<Team>();
        for (int i = 0; i < teamIds.size(); i++) {
            Team team = new Team(teamIds.get(i), teamNames.get(i));
            draftOrder.add(team);
        }
        this.maxRounds = maxRounds;
        rebuildDraftKit();
    }

    /**
     * Clears drafted, removed and queued players before regenerating. genOpponentTeamNames
     * dereferences league and genTeamRosterCounts dereferences teamRosters, so both must be set
     * before this runs.
     */
    public void rebuildDraftKit() {
        draftedPlayers = new HashMap<String, String>();
        myTeamPlayerQueue = new ArrayList<String>();
        removedPlayers = new ArrayList<String>();
        genOpponentTeamNames();
        genTeamIdIndexes();
        genDraftPicks();
        genTeamRosterCounts();
    }

    /**
     * Collects positions whose user value parses to a positive integer; empty or non-numeric
     * values are skipped. genTeamRosterCounts rewrites NO_LIMIT values to a number, so they count
     * here once the kit is built.
     */
    public List<String> getAvailableRosterPositions() {
        List<String> availableRosterPositions = new ArrayList<String>();
        if (teamRosters != null) {
            for (Group g : teamRosters.getGroups()) {
                for (Position p : g.getPositions()) {
                    if (!TextUtils.isEmpty(p.getUserValue())) {
                        int value = -1;
                        try {
                            value = Integer.parseInt(p.getUserValue());
                        } catch (NumberFormatException nfe) {}
                        if (value > 0) {
                            availableRosterPositions.add(p.getAbbrev());
                        }
                    }
                }
            }
        }
        return availableRosterPositions;
    }

    /**
     * Makes the same walk as getAvailableRosterPositions, but keeps only values that parse to
     * exactly 0.
     */
    public List<String> getUnavailableRosterPositions() {
        List<String> unavailableRosterPositions = new ArrayList<String>();
        if (teamRosters != null) {
            for (Group g : teamRosters.getGroups()) {
                for (Position p : g.getPositions()) {
                    if (!TextUtils.isEmpty(p.getUserValue())) {
                        int value = -1;
                        try {
                            value = Integer.parseInt(p.getUserValue());
                        } catch (NumberFormatException nfe) {}
                        if (value == 0) {
                            unavailableRosterPositions.add(p.getAbbrev());
                        }
                    }
                }
            }
        }
        return unavailableRosterPositions;
    }

    /**
     * Copies the keys first and keeps those mapped to a non-null value; draftPlayer stores each id
     * as its own value.
     */
    public List<String> getDraftedPlayerIds() {
        List<String> ret = new ArrayList<String>();

        List<String> tmpPids = new ArrayList<String>(draftedPlayers.keySet());
        for (String pid : tmpPids) {
            if (draftedPlayers.get(pid) != null) {
                ret.add(pid);
            }
        }
        return ret;
    }

    /**
     * Concatenates drafted ids and removed ids without de-duplicating them.
     */
    public List<String> getDraftedAndRemovedPlayerIds() {
        List<String> ret = new ArrayList<String>();
        ret.addAll(draftedPlayers.keySet());
        ret.addAll(removedPlayers);
        return ret;
    }

    public int getMaxRounds() {
        return maxRounds;
    }

    public void setMaxRounds(int rounds) {
        this.maxRounds = rounds;
    }

    public String getDraftFormat() {
        return draftFormat;
    }

    public void setDraftFormat(String draftFormat) {
        this.draftFormat = draftFormat;
    }

    /**
     * Unboxes the stored cap, so a position absent from teamRosterMaxes throws
     * NullPointerException; RES returns -1.
     */
    public int getTeamRosterPositionMax(String position) {
        return teamRosterMaxes.get(position);
    }

    public boolean isSnakeDraftFormat() {
        return DRAFT_FORMAT_SNAKE.equals(draftFormat);
    }

    public List<String> getPlayerQueue() {
        return myTeamPlayerQueue;
    }

    /**
     * Duplicates are allowed; dequeuePlayer removes only the first occurrence.
     */
    public void enqueuePlayer(String playerId) {
        myTeamPlayerQueue.add(playerId);
    }

    public void dequeuePlayer(String playerId) {
        myTeamPlayerQueue.remove(playerId);
    }

    public boolean isPlayerInQueue(String playerId) {
        return myTeamPlayerQueue.contains(playerId);
    }

    /**
     * Undoes either a removal or a draft; an id in neither collection leaves everything unchanged.
     * If a removal is undone, the draft branch is not checked.
     */
    public void addPlayerToPool(String playerId) {
        if (removedPlayers.remove(playerId)) {
            //
            // Player was simply "removed" from the "pool" (aka not
            // drafted to anyone)
            //

        } else if (draftedPlayers.containsKey(playerId)) {
            //
            // Player was drafted so first remove it (aka remove it
            // from draftedPlayers list)
            //
            draftedPlayers.remove(playerId);

            DraftPick draftPick;
            String teamId = null;
            // Clears the first pick holding this id and remembers its team, which is needed to
            // find the right roster and pick counter.
            for (int i = 0; i < draftPicks.size(); i++) {
                draftPick = draftPicks.get(i);
                if (playerId.equals(draftPick.playerId)) {
                    //
                    // Remove the playerId from DraftPick object
                    //
                    teamId = draftPick.getTeamId();
                    draftPick.reset();
                    break;
                }
            }

            //
            // Remove player from the draft roster
            //
            int teamIndex = teamIdIndexs.get(teamId);
            Map<String, List<String>> teamDraftRoster = teamDraftRosters.get(teamIndex);
            List<String> players;
            // Looks through positions in rosterPositions order, RES last, and stops at the first
            // list that held the id.
            for (String pos : rosterPositions) {
                players = teamDraftRoster.get(pos);
                if (players.remove(playerId)) {
                    break;
                }
            }

            // Gives the team back the pick it used, so its count again includes the now-empty
            // pick.
            int remainingPicks = remainingPicksPerTeam.get(teamIndex);
            remainingPicks++;
            remainingPicksPerTeam.set(teamIndex, remainingPicks);
        }
    }

    public void removePlayer(String playerId) {
        removedPlayers.add(playerId);
    }

    public boolean isPlayerRemoved(String playerId) {
        return removedPlayers.contains(playerId);
    }

    public boolean isPlayerDrafted(String playerId) {
        return draftedPlayers.containsKey(playerId);
    }

    /**
     * Requires league to be set; compares the owning pick's team id with the league's own team id.
     */
    public boolean isPlayerDraftedToMyTeam(String playerId) {
        boolean ret = false;
        if (isPlayerDrafted(playerId)) {
            for (DraftPick draftPick : draftPicks) {
                if (playerId.equals(draftPick.playerId)) {
                    if (draftPick.teamId.equals(league.getTeamId())) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Places the player in the first roster slot with room, then fills the team's earliest empty
     * pick and decrements its remaining count. teamId must be in the index map and eligibility
     * must be non-null, since both are dereferenced. Example: position RB, eligibility "RB,FLEX",
     * RB cap 2 already full, FLEX cap 1 empty. The RB check fails, the loop skips RB as the
     * primary position, allows FLEX because RB is a primary offense position, and adds the player
     * there.
     */
    public DraftResult draftPlayer(String teamId, String playerId, String position, String eligibility) {
        DraftResult result;

        // Retrieve Team Draft Object
        int teamIndex = teamIdIndexs.get(teamId);

        // Check if Team has reached max number of picks
        int numPicksRemaining = remainingPicksPerTeam.get(teamIndex);
        // This check runs before addPlayerToPool, so a team with no picks left cannot re-draft
        // even a player it already owns.
        if (numPicksRemaining == 0) {
            result = DraftResult.NO_MORE_PICKS;
        } else {
            // Clear any earlier removal or draft of this player first, so that drafting him again
            // frees his old slot and pick before he takes one (the same team's count included)
            addPlayerToPool(playerId);
            numPicksRemaining = remainingPicksPerTeam.get(teamIndex);

            boolean drafted = false;
            int max;

            // Retrieve the draft roster of the team we are drafting for
            Map<String, List<String>> teamDraftRoster = teamDraftRosters.get(teamIndex);

            // Does team have an available roster spot for the player's primary position?
            if (teamRosterMaxes.containsKey(position)) {
                max = teamRosterMaxes.get(position);
                // The primary slot is used only while its list is below the cap; RES has cap -1,
                // so a RES primary position always falls through.
                if (teamDraftRoster.get(position).size() < max) {
                    teamDraftRoster.get(position).add(playerId);
                    drafted = true;
                }
            }

            boolean isEligibleForFlexPos = isPrimaryOffensePosition(position);

            // Does team have an available roster spot for any of the player's eligible
            // secondary positions (including FLEX)?
            String[] eligiblePositions = eligibility.split(",");
            if (!drafted && (eligiblePositions != null && eligiblePositions.length > 0)) {
                for (String eligiblePos : eligiblePositions) {

                    // Skips the primary position, which was already tried above, and any position
                    // the league does not use.
                    if (eligiblePos.equals(position) || !teamRosterMaxes.containsKey(eligiblePos)) {
                        continue;
                    }

                    // If position is FLEX, need to check if player is actually eligible for FLEX
                    if (POSITION_FLEX.equals(eligiblePos) && !isEligibleForFlexPos) {
                        continue;
                    }

                    max = teamRosterMaxes.get(eligiblePos);
                    if (teamDraftRoster.get(eligiblePos).size() < max) {
                        teamDraftRoster.get(eligiblePos).add(playerId);
                        drafted = true;
                        break;
                    }
                }
            }

            // Reserves take any player that no capped slot could hold, so RES may grow beyond
            // numDefaultReserves.
            if (!drafted) {

                //
                // Team did not have any available roster spots
                // to accommodate this player so just add to reserves
                //
                teamDraftRoster.get(POSITION_RESERVE).add(playerId);
                drafted = true;
            }

            if (drafted) {
                DraftPick draftPick;
                // Walks the team's picks round by round through getPickIndex and fills the first
                // empty one. Example with snake order, 4 teams and team index 1: rounds 0, 1 and 2
                // map to picks 1, 6 and 9.
                for (int curRound = 0; curRound < maxRounds; curRound++) {
                    int pickIndex = getPickIndex(curRound, teamIndex);
                    draftPick = draftPicks.get(pickIndex);
                    if (TextUtils.isEmpty(draftPick.getPlayerId())) {
                        draftPick.setPlayerId(playerId);
                        break;
                    }
                }

                numPicksRemaining--;
                remainingPicksPerTeam.set(teamIndex, numPicksRemaining);

                // Recorded last, after addPlayerToPool above has cleared any earlier entry for
                // this id.
                draftedPlayers.put(playerId, playerId);

                result = DraftResult.SUCCESS;

            } else {
                result = DraftResult.NO_ELIGIBLE_POSITION;
            }
        }
        return result;
    }

    /**
     * Makes an exact, case-sensitive match against PRIMARY_OFFENSE_POSITION; this decides FLEX
     * eligibility in draftPlayer.
     */
    boolean isPrimaryOffensePosition(String position) {
        boolean found = false;

        for (String primaryPos : PRIMARY_OFFENSE_POSITION) {
            if (primaryPos.equals(position)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Makes the same exact match against PRIMARY_INDIVIDUAL_DEFENSE_POSITION.
     */
    boolean isPrimaryIndividualDefensePosition(String position) {
        boolean found = false;

        for (String primaryPos : PRIMARY_INDIVIDUAL_DEFENSE_POSITION) {
            if (primaryPos.equals(position)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * An unknown team id throws NullPointerException when its missing index is unboxed.
     */
    public int getNumberPicksRemainingForTeam(String teamId) {
        int teamIndex = teamIdIndexs.get(teamId);
        return remainingPicksPerTeam.get(teamIndex);
    }

    public String getTeamName(String teamId) {
        int teamIndex = teamIdIndexs.get(teamId);
        Team team = draftOrder.get(teamIndex);
        return team.getTeamName();
    }

    /**
     * Returns the id of the first team with this exact name in draft order, or null if none
     * matches.
     */
    public String getTeamIdFromTeamName(String teamName) {
        String ret = null;
        Team team;
        for (int i = 0; i < draftOrder.size(); i++) {
            team = draftOrder.get(i);
            if (team.getTeamName().equals(teamName)) {
                ret = team.getTeamId();
                break;
            }
        }
        return ret;
    }

    /**
     * Counts teams only: any order with more than one team has opponents.
     */
    public boolean hasOpponentTeams() {
        return draftOrder != null && draftOrder.size() > 1;
    }

    public List<String> getOpponentTeamNames() {
        return opponentTeamNames;
    }

    public List<Team> getDraftOrder() {
        return draftOrder;
    }

    /**
     * A name with no matching team yields a null id, and unboxing its missing index throws
     * NullPointerException.
     */
    public Map<String, List<String>> getTeamDraftRoster(String teamName) {
        String teamId = getTeamIdFromTeamName(teamName);
        int teamIndex = teamIdIndexs.get(teamId);
        return teamDraftRosters.get(teamIndex);
    }

    /**
     * Requires league to be set. Picks are walked in selection order, so ids appear in the order
     * my team drafted them. Example: picks for "a" then "b" build "a,b,", and the trailing comma
     * is removed to give "a,b"; no picks gives "".
     */
    public String getMyTeamPlayerIdsCsv() {
        int n;
        sb.setLength(0);

        for (DraftPick draftPick : draftPicks) {
            if (!TextUtils.isEmpty(draftPick.playerId)) {
                if (draftPick.teamId.equals(league.getTeamId())) {
                    sb.append(draftPick.playerId).append(",");
                }
            }
        }

        if ((n = sb.length())> 0) {
            sb.deleteCharAt(n-1);
        }

        return sb.toString();
    }

    /**
     * Keeps every team except the one whose id matches the league's team id, in draft order.
     */
    private void genOpponentTeamNames() {
        opponentTeamNames = new ArrayList<String>();
        for (Team team : draftOrder) {
            if (!team.getTeamId().equals(league.getTeamId())) {
                opponentTeamNames.add(team.getTeamName());
            }
        }
    }

    /**
     * If two teams share an id, the later index overwrites the earlier one.
     */
    private void genTeamIdIndexes() {
        teamIdIndexs = new HashMap<String, Integer>();
        for (int i = 0; i < draftOrder.size(); i++) {
            Team team = draftOrder.get(i);
            teamIdIndexs.put(team.getTeamId(), i);
        }
    }

    /**
     * Sets the caps, the roster position order, the default reserves and one empty roster per
     * team; teamRosters and maxRounds must be set first.
     */
    private void genTeamRosterCounts() {
        int value;
        String userValue;

        List<Group> groups = teamRosters.getGroups();

        int totalStarters = 0;

        teamRosterMaxes = new HashMap<String, Integer>();
        rosterPositions = new ArrayList<String>();
        for (Group g : groups) {
            List<Position> positions = g.getPositions();
            for (Position p : positions) {
                userValue = p.getUserValue();
                value = 0;
                // NO_LIMIT becomes Constants.TEAM_ROSTERS_POSITION_MAX and is written back into
                // the Position, so later reads of its user value see a number.
                if (TeamRosters.NO_LIMIT.equals(userValue)) {
                    value = Constants.TEAM_ROSTERS_POSITION_MAX;
                    p.setUserValue(Integer.toString(value));
                } else {
                    // An unparseable value leaves value at 0, so the position is dropped just like
                    // a zero cap.
                    try {
                        value = Integer.parseInt(userValue);
                    } catch (NumberFormatException e) {}
                }
                if (value > 0) {
                    teamRosterMaxes.put(p.getAbbrev(), value);
                    rosterPositions.add(p.getAbbrev());
                    totalStarters += value;
                }
            }
        }

        // Example: 16 rounds with caps summing to 13 gives 3 default reserves; caps summing to 18
        // give 0.
        if (totalStarters < maxRounds) {
            numDefaultReserves = maxRounds - totalStarters;
        } else {
            numDefaultReserves = 0;
        }

        // RES is added after the loop, so it is always last in rosterPositions and carries cap -1.
        teamRosterMaxes.put(POSITION_RESERVE, -1);
        rosterPositions.add(POSITION_RESERVE);

        int numTeams = draftOrder.size();
        teamDraftRosters = new ArrayList<Map<String, List<String>>>();
        if (numTeams >= 1) {
            for (int i = 0; i < numTeams; i++) {
                Map<String, List<String>> teamDraftRoster = new HashMap<String, List<String>>();
                // Every team gets an empty list for each position, so get(pos) on any entry of
                // rosterPositions never returns null.
                for (String pos : rosterPositions) {
                    teamDraftRoster.put(pos, new ArrayList<String>());
                }
                teamDraftRosters.add(teamDraftRoster);
            }
        }
    }

    /**
     * Each team starts with maxRounds picks remaining. The pick list is filled with blank picks
     * first, then each round-and-team slot is stamped through getPickIndex. Both formats map the
     * slots one-to-one onto indexes 0 through maxRounds times teams minus 1, so every pick gets an
     * owner.
     */
    private void genDraftPicks() {
        int numTeams = draftOrder.size();
        int numPicks = maxRounds * numTeams;

        // Setup Remaining Picks Per Team
        remainingPicksPerTeam = new ArrayList<Integer>(numTeams);
        for (int i = 0; i < numTeams; i++) {
            remainingPicksPerTeam.add(maxRounds);
        }

        // Build Draft Picks
        draftPicks = new ArrayList<DraftPick>(numPicks);
        if (numPicks >= 1) {
            for (int i = 0; i < numPicks; i++) {
                draftPicks.add(new DraftPick());
            }

            int teamIndex, pickIndex;
            DraftPick draftPick;
            for (int curRound = 0; curRound < maxRounds; curRound++) {

                for (teamIndex = 0; teamIndex < numTeams; teamIndex++) {
                    pickIndex = getPickIndex(curRound, teamIndex);
                    draftPick = draftPicks.get(pickIndex);
                    draftPick.setTeamId(draftOrder.get(teamIndex).getTeamId());
                    draftPick.setTeamName(draftOrder.get(teamIndex).getTeamName());
                }
            }
        }
    }

    /**
     * Reads draftFormat at call time, while the owners in draftPicks were stamped with the format
     * in effect at the last rebuild.
     */
    public int getPickIndex(int round, int teamIndex) {
        int pickIndex;
        if (DRAFT_FORMAT_SNAKE.equals(draftFormat)) {
            pickIndex = getSnakePickIndex(round, teamIndex);
        } else {
            pickIndex = getNonSnakePickIndex(round, teamIndex);
        }
        return pickIndex;
    }

    /**
     * Even rounds run in team order and odd rounds in reverse. Example with 4 teams: in round 0
     * team i gets index i; in round 1 team 0 gets index 7 and team 3 gets index 4.
     */
    private int getSnakePickIndex(final int round, final int teamIndex) {
        int pickIndex;
        final int numTeams = draftOrder.size();
        if ((round % 2) == 0) {
            pickIndex = (numTeams * round) + teamIndex;
        } else {
            pickIndex = ((round + 1) * numTeams) - teamIndex - 1;
        }
        return pickIndex;
    }

    /**
     * Every round runs in team order; with 4 teams, team 1 in round 2 gets index 9.
     */
    private int getNonSnakePickIndex(final int round, final int teamIndex) {
        final int numTeams = draftOrder.size();
        return round*numTeams + teamIndex;
    }

    /**
     * Logs each roster position with its cap and players, with RES showing cap -1; this reuses the
     * shared sb buffer.
     */
    private void printDraftRoster(String teamId, int teamIndex) {

        Map<String, List<String>> teamDraftRoster = teamDraftRosters.get(teamIndex);
        Log.d(Constants.TAG, "Draft for Team Id: " + teamId + " num default reserves: "
                + numDefaultReserves);
        Log.d(Constants.TAG, "==============================");

        List<String> players;
        for (String pos : rosterPositions) {
            if (teamDraftRoster.containsKey(pos)) {
                players = teamDraftRoster.get(pos);
                sb.setLength(0);
                sb.append(pos).append(" (").append(teamRosterMaxes.get(pos)).append(" ) : ");
                for (String p : players) {
                    sb.append(p).append(", ");
                }
                Log.d(Constants.TAG, sb.toString());
            }
        }

        Log.d(Constants.TAG, "==============================");
    }
}
