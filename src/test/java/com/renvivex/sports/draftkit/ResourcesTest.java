/*
 * Checks the committed R class against the packaged resource table. Each R field whose id resolves
 * must name the same resource type and entry. Enough ids must resolve that the check cannot pass
 * on an almost empty table, and one known string must read as expected.
 */
package com.renvivex.sports.draftkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The committed R.java against the resources aapt packaged: each R field of a written resource resolves to the
 * same type and name in the apk.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void committedIdsResolveToTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int written = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable fields include int arrays, and getInt on an array field throws
            // IllegalArgumentException, so that class is left out.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    // An id with no packaged entry throws NotFoundException; it is skipped and not
                    // counted.
                    name = resources.getResourceName(id);
                } catch (Resources.NotFoundException notWritten) {
                    continue;
                }
                written++;
                // R field names turn a dot in a resource name into an underscore, so the entry
                // name is mapped the same way before comparing.
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id).replace('.', '_'));
            }
        }
        // The floor keeps the test from passing when nearly every id fails to resolve and the loop
        // checks almost nothing.
        assertTrue("only " + written + " resources resolved", written > 400);
        assertEquals("ALL PLAYERS", resources.getString(R.string.all_players));
    }
}
