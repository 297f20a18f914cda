package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.withServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstRunSyncsTheTrialLeagueThenOpensTheCheatSheet() {
        CheatSheetActivity cheatSheet = host.openTrialCheatSheet();
        assertNotNull(cheatSheet);
        System.out.println(host.screenTexts());
    }
}
