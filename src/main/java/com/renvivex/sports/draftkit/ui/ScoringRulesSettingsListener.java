/*
 * Callbacks that a hosting activity must implement for the scoring-rules fragments, which cast it
 * in onAttach; they read and save the full scoring settings and hold one temporary category under
 * edit, each with a dirty flag.
 */
package com.renvivex.sports.draftkit.ui;

import com.renvivex.sports.draftkit.model.ScoringRulesSettings;
import com.renvivex.sports.draftkit.model.scoring.ScoringSystemCategory;

public interface ScoringRulesSettingsListener {

    public void saveScoringSettingsToSharedPrefs();

    public void saveScoringRulesToServer();

    public ScoringRulesSettings getScoringRulesSettings(boolean shouldParseFromSharedPrefs);

    public ScoringRulesSettings getScoringRulesSettings();

    public boolean hasScoringSettingsSavedToSharedPrefs();

    public boolean hasTempScoringCategoryAvailable();

    public void setScoringRulesIsDirty(boolean isDirty);

    public void setTempScoringCategory(ScoringSystemCategory category);

    public void setTempScoringCategoryIsDirty(boolean isDirty);

    public ScoringSystemCategory getTempScoringCategory();

}
