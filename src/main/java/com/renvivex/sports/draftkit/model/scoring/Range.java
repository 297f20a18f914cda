package com.renvivex.sports.draftkit.model.scoring;

/**
 * A scoring range of a category: points per "per" units while the stat lies between from and to.
 * to may be "+", meaning no upper bound.
 *
 * {"from":"0","to":"+","points":"1","per":"25"}
 */
public class Range {

    private String from;
    private String to;
    private String points;
    private String per;

    public Range() { }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }
}
