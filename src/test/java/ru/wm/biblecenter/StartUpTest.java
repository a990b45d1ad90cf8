/*
 * Starts the app through AppRun.startUp and checks that the first screen is ReadingsActivity_,
 * with an item title beginning "Сегодня" and the thought content visible.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.wm.biblecenter.activities.ReadingsActivity_;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpOpensTheReadingsOfTheDay() throws Exception {
        Activity first = AppRun.startUp();

        assertEquals(ReadingsActivity_.class, first.getClass());
        TextView title = first.findViewById(R.id.item_title);
        // The title text doubles as the failure message, so a failing run shows what was actually
        // displayed instead of a bare false.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Сегодня"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.thought_content).getVisibility());
    }
}
