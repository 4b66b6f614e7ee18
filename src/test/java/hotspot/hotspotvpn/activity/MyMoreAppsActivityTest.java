/*
 * Checks that the list screen shows one row per entry in R.array.more_app_names, in order, and
 * that tapping a row opens the link at the same index in R.array.more_app_links as an ACTION_VIEW
 * intent.
 */
package hotspot.hotspotvpn.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import hotspot.hotspotvpn.AppTestBase;
import hotspot.hotspotvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyMoreAppsActivityTest extends AppTestBase {

    @Test
    public void listShowsTheDataFileAndATapOpensTheLink() {
        // setup runs create, start and resume and makes the activity visible, so the rows are laid
        // out.
        MyMoreAppsActivity activity = Robolectric.buildActivity(MyMoreAppsActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclerview_myapp);
        String[] names = activity.getResources().getStringArray(R.array.more_app_names);
        String[] links = activity.getResources().getStringArray(R.array.more_app_links);
        // One row per name, so the two string arrays are expected to have the same length.
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.tv_my_app_name));
            rows.getChildAt(i).performClick();
            // Removes the started intent from the queue, so each loop pass checks only its own
            // tap.
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
    }
}
