/*
 * Describes one scoring category with string flags, optional point ranges and bonuses. The is and
 * has helpers turn the raw string or integer flags into booleans. The range and bonus getters
 * never return null. toString prints only abbrev, name and enabled.
 */
package com.renvivex.sports.draftkit.model.scoring;

import java.util.ArrayList;
import java.util.List;

public class ScoringSystemCategory {

    /**
     * These are the values isBonusTypeCount and isBonusTypeDistance compare bonus_type against;
     * any other value, or null, makes both of them return false.
     */
    public static final String BONUS_TYPE_COUNT = "count";
    public static final String BONUS_TYPE_DISTANCE = "distance";

    private Integer score_different_by_pos;
    private String abbrev;
    private String name;
    private String bonus_type;
    private String points;
    private String allow_ranges;
    private String allow_bonuses;
    private String type;
    private Integer enabled;
    private List<Range> ranges = new ArrayList<Range>();
    private List<Bonus> bonuses = new ArrayList<Bonus>();

    public boolean isBonusTypeCount() {
        return BONUS_TYPE_COUNT.equals(getBonus_type());
    }

    public boolean isBonusTypeDistance() {
        return BONUS_TYPE_DISTANCE.equals(getBonus_type());
    }

    /**
     * Only the exact string "1" counts as allowed; "0", "true", null or an empty value all yield
     * false. hasBonusesAllowed applies the same rule to allow_bonuses.
     */
    public boolean hasRangesAllowed() {
        return "1".equals(getAllow_ranges());
    }

    public boolean hasBonusesAllowed() {
        return "1".equals(getAllow_bonuses());
    }

    /**
     * Unboxes the Integer, so a null enabled throws NullPointerException; a value of 1 gives true,
     * and any other number, such as 0 or 2, gives false.
     */
    public boolean isEnabled() {
        return enabled == 1;
    }

    public Integer getScore_different_by_pos() {
        return score_different_by_pos;
    }

    public void setScore_different_by_pos(Integer score_different_by_pos) {
        this.score_different_by_pos = score_different_by_pos;
    }

    public String getAllow_ranges() {
        return allow_ranges;
    }

    public void setAllow_ranges(String allow_ranges) {
        this.allow_ranges = allow_ranges;
    }

    public String getAbbrev() {
        return abbrev;
    }

    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }

    public String getBonus_type() {
        return bonus_type;
    }

    public void setBonus_type(String bonus_type) {
        this.bonus_type = bonus_type;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null list, from setRanges(null) or an explicit null in deserialized data, is replaced by a
     * new empty list stored in the field, so additions to the returned list are kept. getBonuses
     * does the same for bonuses.
     */
    public List<Range> getRanges() {
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

    public void setBonuses(List<Bonus> bonuses) {
        this.bonuses = bonuses;
    }

    public List<Bonus> getBonuses() {
        if (bonuses == null) {
            bonuses = new ArrayList<>();
        }
        return bonuses;
    }

    public String getAllow_bonuses() {
        return allow_bonuses;
    }

    public void setAllow_bonuses(String allow_bonuses) {
        this.allow_bonuses = allow_bonuses;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ")
                .append(abbrev).append(" - ").append(name).append(" enabled: ").append(enabled).append(" }, ");
        return sb.toString();
    }
}
