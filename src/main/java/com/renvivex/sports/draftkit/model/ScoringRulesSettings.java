/*
 * Tracks, for each scoring category abbreviation, whether bonuses and ranges are switched on for a
 * league's ScoringSystem, walking its category groups, then scoring classes, then categories. The
 * constructor seeds both flag maps from the categories' current data. The set methods let callers
 * toggle flags, and the reset methods recompute one flag from its category.
 * removeDisabledRangesAndBonues writes the flags back by clearing the lists of disabled
 * categories, while getCategory and setCategory find or replace a category in place inside the
 * shared ScoringSystem.
 */
package com.renvivex.sports.draftkit.model;

import com.renvivex.sports.draftkit.model.scoring.CategoryGroup;
import com.renvivex.sports.draftkit.model.scoring.ScoringClass;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystem;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoringRulesSettings {

    /*
     * The ScoringSystem that defines the scoring rules for the league.
     */
    public ScoringSystem scoringSystem;
    /**
     * Keyed by abbrev; the values are boxed and the is... getters unbox them, so those getters
     * need the abbrev to already have an entry.
     */
    private Map<String, Boolean> categoryBonusesEnabled;
    private Map<String, Boolean> categoryRangesEnabled;

    public ScoringRulesSettings(ScoringSystem scoringSystem) {
        this.scoringSystem = scoringSystem;
        initCategoryUiFlags();
    }

    private void initCategoryUiFlags() {
        // Both maps are created together, so checking one of them is enough.
        if (categoryRangesEnabled == null) {
            categoryRangesEnabled = new HashMap<>();
            categoryBonusesEnabled = new HashMap<>();
        }
        final List<CategoryGroup> categoryGroups = scoringSystem.getCategory_groups();
        for (CategoryGroup cg : categoryGroups) {
            List<ScoringClass> scoringClasses = cg.getScoring_classes();
            for (ScoringClass sc : scoringClasses) {
                List<ScoringSystemCategory> scoringSystemCategories = sc.getCategories();
                for (ScoringSystemCategory ssc : scoringSystemCategories) {
                    // Each flag defaults to false and turns true only when the category allows
                    // bonuses and already has at least one; an abbrev that appears again later in
                    // the walk overwrites the earlier entry.
                    categoryBonusesEnabled.put(ssc.getAbbrev(), false);
                    categoryRangesEnabled.put(ssc.getAbbrev(), false);
                    if (ssc.hasBonusesAllowed() && (!ssc.getBonuses().isEmpty())) {
                        categoryBonusesEnabled.put(ssc.getAbbrev(), true);
                    }
                    if (ssc.hasRangesAllowed() && !(ssc.getRanges().isEmpty())) {
                        categoryRangesEnabled.put(ssc.getAbbrev(), true);
                    }
                }
            }
        }
    }

    public void resetCategoryBonusesEnabled(String abbrev) {
        // getCategory returns the first match, or null for an unknown abbrev, and a null here
        // makes the next line throw NullPointerException, so the abbrev must name an existing
        // category.
        final ScoringSystemCategory ssc = getCategory(abbrev);
        categoryBonusesEnabled.put(ssc.getAbbrev(), false);
        if (ssc.hasBonusesAllowed() && (!ssc.getBonuses().isEmpty())) {
            categoryBonusesEnabled.put(ssc.getAbbrev(), true);
        }
    }

    public void setCategoryBonusesEnabled(String abbrev, boolean enable) {
        categoryBonusesEnabled.put(abbrev, enable);
    }

    public boolean isCategoryBonusesEnabled(String abbrev) {
        // Unboxing a missing entry throws NullPointerException, so call this only with an abbrev
        // seeded at construction or set since.
        return categoryBonusesEnabled.get(abbrev);
    }

    public void resetCategoryRangesEnabled(String abbrev) {
        final ScoringSystemCategory ssc = getCategory(abbrev);
        categoryRangesEnabled.put(ssc.getAbbrev(), false);
        if (ssc.hasRangesAllowed() && !(ssc.getRanges().isEmpty())) {
            categoryRangesEnabled.put(ssc.getAbbrev(), true);
        }
    }

    public void setCategoryRangesEnabled(String abbrev, boolean enable) {
        categoryRangesEnabled.put(abbrev, enable);
    }

    public boolean isCategoryRangesEnabled(String abbrev) {
        return categoryRangesEnabled.get(abbrev);
    }

    public ScoringSystemCategory getCategory(String abbrev) {
        final List<CategoryGroup> categoryGroups = scoringSystem.getCategory_groups();
        for (CategoryGroup cg : categoryGroups) {
            final List<ScoringClass> scoringClasses = cg.getScoring_classes();
            for (ScoringClass sc : scoringClasses) {
                final List<ScoringSystemCategory> categories = sc.getCategories();
                for (ScoringSystemCategory ssc : categories) {
                    // Scans in group, class, category order and stops at the first equal abbrev;
                    // the abbrev argument itself must be non-null.
                    if (abbrev.equals(ssc.getAbbrev())) {
                        return ssc;
                    }
                }
            }
        }
        return null;
    }

    public void setCategory(String abbrev, ScoringSystemCategory category) {
        final List<CategoryGroup> categoryGroups = scoringSystem.getCategory_groups();
        for (CategoryGroup cg : categoryGroups) {
            final List<ScoringClass> scoringClasses = cg.getScoring_classes();
            for (ScoringClass sc : scoringClasses) {
                final List<ScoringSystemCategory> categories = sc.getCategories();
                // Null or empty category lists are skipped.
                if (categories == null || categories.isEmpty()) {
                    continue;
                }
                final int n = categories.size();
                for (int i = 0; i < n; ++i) {
                    ScoringSystemCategory ssc = categories.get(i);
                    if (abbrev.equals(ssc.getAbbrev())) {
                        // Only the first matching slot is replaced, in place in the shared list.
                        // The flag maps are not recomputed here, so callers that need them current
                        // can call the reset methods.
                        categories.set(i, category);
                        return;
                    }
                }
            }
        }
    }

    public void removeDisabledRangesAndBonues() {
        final List<CategoryGroup> categoryGroups = scoringSystem.getCategory_groups();
        for (CategoryGroup cg : categoryGroups) {
            List<ScoringClass> scoringClasses = cg.getScoring_classes();
            for (ScoringClass sc : scoringClasses) {
                List<ScoringSystemCategory> scoringSystemCategories = sc.getCategories();
                for (ScoringSystemCategory ssc : scoringSystemCategories) {
                    String abbrev = ssc.getAbbrev();
                    // Categories that do not allow bonuses are left untouched. For example, if
                    // bonuses are allowed with two entries but the flag is false, both bonuses are
                    // cleared; if the flag is true but the list is empty, the flag is set back to
                    // false.
                    if (ssc.hasBonusesAllowed()) {
                        boolean bonusesEnabled = categoryBonusesEnabled.get(abbrev);
                        if (bonusesEnabled) {
                            if (ssc.getBonuses().isEmpty()) {
                                categoryBonusesEnabled.put(abbrev, false);
                            }
                        } else {
                            ssc.getBonuses().clear();
                        }
                    }
                    if (ssc.hasRangesAllowed()) {
                        // Same rule as for bonuses; the map must hold this abbrev, or unboxing
                        // throws.
                        boolean rangesEnabled = categoryRangesEnabled.get(abbrev);
                        if (rangesEnabled) {
                            if (ssc.getRanges().isEmpty()) {
                                categoryRangesEnabled.put(abbrev, false);
                            }
                        } else {
                            ssc.getRanges().clear();
                        }
                    }
                }
            }
        }
    }
}
