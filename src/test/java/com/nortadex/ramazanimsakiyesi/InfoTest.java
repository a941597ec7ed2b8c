/*
 * Checks that the info screen lists each title from info_title, in order, next to the description
 * at the same index of info_desc, and that its close button finishes it. The adapter count must
 * equal the number of titles, but only the rows actually laid out are compared text by text.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void listsEachTitleWithItsDescriptionAndCloses() throws Exception {
        info screen = Robolectric.setupActivity(info.class);
        String[] titles = screen.getResources().getStringArray(R.array.info_title);
        String[] descs = screen.getResources().getStringArray(R.array.info_desc);
        RecyclerView rows = screen.findViewById(R.id.info_recycler_view);
        // Rows are bound after layout, so the test waits until at least one exists.
        Fixtures.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(titles.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.info_title)).getText().toString());
            assertEquals(descs[i], ((TextView) rows.getChildAt(i).findViewById(R.id.info_desc)).getText().toString());
        }
        screen.findViewById(R.id.info_btncikis).performClick();
        assertTrue(screen.isFinishing());
    }
}
