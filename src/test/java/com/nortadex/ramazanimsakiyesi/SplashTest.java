/*
 * Robolectric tests of the first screen's two paths. With no database it copies one to
 * DATABASE_PATH + "ramazan" and opens the city picker; with Fixtures.database() prepared first it
 * opens main. Both tests wait for the splash to finish before reading the activity it started.
 */
package com.nortadex.ramazanimsakiyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstStartCopiesTheDatabaseAndOpensTheCityPickerWithTheProvincesInOrder() throws Exception {
        splash activity = Robolectric.setupActivity(splash.class);
        Fixtures.waitFor(activity::isFinishing);
        assertTrue(new File(DataBaseHelper.DATABASE_PATH + "ramazan").length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(city.class.getName(), next.getComponent().getClassName());

        // The picker is built from the intent the splash sent, so it starts as it would in the
        // app.
        city picker = Robolectric.buildActivity(city.class, next).setup().get();
        Fixtures.waitFor(() -> ((ListView) picker.findViewById(R.id.city_list)).getAdapter() != null);
        ListView list = picker.findViewById(R.id.city_list);
        assertEquals(81, list.getAdapter().getCount());
        // The expected order is the Turkish alphabet's: "Ağrı" sits between "Afyonkarahisar" and
        // "Aksaray" because ğ follows g, while plain char order would put it after "Ankara".
        String[] first = {"Adana", "Adıyaman", "Afyonkarahisar", "Ağrı", "Aksaray", "Amasya", "Ankara"};
        for (int i = 0; i < first.length; i++) assertEquals(first[i], list.getAdapter().getItem(i));
        assertEquals("Zonguldak", list.getAdapter().getItem(80));
    }

    @Test
    public void aStartWithTheDatabaseOpensMain() throws Exception {
        Fixtures.database();
        splash activity = Robolectric.setupActivity(splash.class);
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
