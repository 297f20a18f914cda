package com.renvivex.sports.draftkit.model.scoring;

/**
 * A scoring bonus of a category. A count bonus has to "+" and scale_bonus "1"; a distance bonus
 * has a from and to in yards.
 *
 * {"from":"300","to":"+","points":"3","scale_bonus":"1"}
 */
public class Bonus {

    private String from;
    private String to;
    private String points;
    private String scale_bonus;

    public Bonus() { }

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

    public void setScale_bonus(String scale_bonus) {
        this.scale_bonus = scale_bonus;
    }
}
