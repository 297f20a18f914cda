/*
 * Holds fixed football lookup tables: lowercase position codes, lists of raw stat keys grouped by
 * position, and two-column tables that pair a short upper-case label with one of those stat keys.
 * Each game-log and player-profile table is a String[][] of {label, statKey} rows. Every stat key
 * used in those tables also appears in one of the three FOOTBALL_STATS arrays.
 */
package com.renvivex.sports.draftkit.model;

public class Football {

    /**
     * Position codes are all lowercase, and String.equals is case-sensitive, so "QB" does not
     * match POSITION_QB.
     */
    public static final String POSITION_QB = "qb";
    public static final String POSITION_RB = "rb";
    public static final String POSITION_WR = "wr";
    public static final String POSITION_TE = "te";
    public static final String POSITION_K = "k";
    public static final String POSITION_DST = "dst";
    public static final String POSITION_IDP = "idp";
    public static final String POSITION_TQB = "tqb";
    public static final String POSITION_D = "d";
    public static final String POSITION_LB = "lb";
    public static final String POSITION_DL = "dl";
    public static final String POSITION_DB = "db";
    public static final String POSITION_ST = "st";

    /**
     * Stat keys shared by the passing, rushing and receiving positions; the QB, TQB, RB, WR and TE
     * tables below take their second column only from this list.
     */
    public static final String[] FOOTBALL_STATS_QB_RB_WR_TE = {
            "RuAtt", "RuYd", "FL", "ReAvg", "Tar", "RuTD",
            "Rate", "PaInt", "ReYd", "RuAvg", "PaCmp", "PaAtt",
            "PaYd", "PaTD", "ReTD", "Recpt"
    };

    public static final String[] FOOTBALL_STATS_K = {"XPB", "FGA", "FG", "FGLg", "XPAtt", "XP"};
    /**
     * These DST keys also cover the IDP tables: TK, SACK, Int, DFR and DTD used by GAME_LOG_IDP
     * and PLAYER_PROFILE_YTD_STATS_IDP all come from here.
     */
    public static final String[] FOOTBALL_STATS_DST = {
            "TYdA", "FF", "DFR", "TK", "STY", "Int",
            "RuYdA", "PA", "PaNetA", "SACK", "DTD"
    };

    /**
     * Row format for every table below: index 0 is the label and index 1 is the stat key, so
     * GAME_LOG_QB[2][1] is "PaYd" under the label "YDS".
     */
    public static final String[][] GAME_LOG_QB = {
            {"ATT",  "PaAtt"},
            {"CMP",  "PaCmp"},
            {"YDS",  "PaYd"},
            {"TD",   "PaTD"},
            {"INT",  "PaInt"}
    };

    public static final String[][] GAME_LOG_RB = {
            {"ATT",  "RuAtt"},
            {"YDS",  "RuYd"},
            {"AVG",  "RuAvg"},
            {"TD",   "RuTD"},
            {"FL",   "FL"},
    };

    public static final String[][] GAME_LOG_WR_TE = {
            {"TAR",  "Tar"},
            {"REC",  "Recpt"},
            {"YDS",  "ReYd"},
            {"AVG",  "ReAvg"},
            {"TD",   "ReTD"},
    };

    public static final String[][] GAME_LOG_K = {
            {"FGA",  "FGA"},
            {"FG",   "FG"},
            {"LNG",  "FGLg"},
            {"XPA",  "XPAtt"},
            {"XP",   "XP"},
    };

    public static final String[][] GAME_LOG_DST_DEF_ST = {
            {"PA",   "PA"},
            {"SACK", "SACK"},
            {"INT",  "Int"},
            {"DFR",  "DFR"},
            {"DTD",  "DTD"},
    };
    /**
     * Has four rows while each other game log has five, so code that lays out columns from a table
     * should read its length rather than assume five.
     */
    public static final String[][] GAME_LOG_IDP = {
            {"TKL",  "TK"},
            {"SACK", "SACK"},
            {"INT",  "Int"},
            {"DFR",  "DFR"},
    };

    /**
     * Quarterback profile stats span two rows of five: passing in ROW_1 and rushing in ROW_2,
     * where ROW_2 holds the same pairs as PLAYER_PROFILE_YTD_STATS_RB_ROW_1.
     */
    public static final String[][] PLAYER_PROFILE_YTD_STATS_QB_TQB_ROW_1 = {
            {"PATT",   "PaAtt"},
            {"COM",  "PaCmp"},
            {"PAYD",  "PaYd"},
            {"PATD",   "PaTD"},
            {"INT",  "PaInt"}
    };

    public static final String[][] PLAYER_PROFILE_YTD_STATS_QB_TQB_ROW_2 = {
            {"RUATT",   "RuAtt"},
            {"RUYD",  "RuYd"},
            {"RUAVG",  "RuAvg"},
            {"RUTD",   "RuTD"},
            {"FL",  "FL"}
    };

    public static final String[][] PLAYER_PROFILE_YTD_STATS_RB_ROW_1 = {
            {"RUATT",   "RuAtt"},
            {"RUYD",  "RuYd"},
            {"RUAVG",  "RuAvg"},
            {"RUTD",   "RuTD"},
            {"FL",  "FL"}
    };
    public static final String[][] PLAYER_PROFILE_YTD_STATS_RB_ROW_2 = {
            {"TAR",   "Tar"},
            {"REC",  "Recpt"},
            {"REYD",  "ReYd"},
            {"REAVG",   "ReAvg"},
            {"RETD",  "ReTD"}
    };

    /**
     * The WR/TE rows are the RB rows in swapped order, receiving first and rushing second; they
     * are separate arrays, so changing a pair in one does not change its copy.
     */
    public static final String[][] PLAYER_PROFILE_YTD_STATS_WR_TE_ROW_1 = {
            {"TAR",   "Tar"},
            {"REC",  "Recpt"},
            {"REYD",  "ReYd"},
            {"REAVG",   "ReAvg"},
            {"RETD",  "ReTD"}
    };
    public static final String[][] PLAYER_PROFILE_YTD_STATS_WR_TE_ROW_2 = {
            {"RUATT",   "RuAtt"},
            {"RUYD",  "RuYd"},
            {"RUAVG",  "RuAvg"},
            {"RUTD",   "RuTD"},
            {"FL",  "FL"}
    };
    public static final String[][] PLAYER_PROFILE_YTD_STATS_K = {
            {"FGA",   "FGA"},
            {"FG",  "FG"},
            {"LNG",  "FGLg"},
            {"XPA",   "XPAtt"},
            {"XP",  "XP"}
    };
    public static final String[][] PLAYER_PROFILE_YTD_STATS_DST_DEF_ST = {
            {"PA",   "PA"},
            {"SACK",  "SACK"},
            {"INT",  "Int"},
            {"DFR",   "DFR"},
            {"DTD",  "DTD"}
    };
    /**
     * Unlike GAME_LOG_IDP, the profile table adds a DTD row, giving five entries.
     */
    public static final String[][] PLAYER_PROFILE_YTD_STATS_IDP = {
            {"TKL",   "TK"},
            {"SACK",  "SACK"},
            {"INT",  "Int"},
            {"DFR",   "DFR"},
            {"DTD",  "DTD"}
    };

}
