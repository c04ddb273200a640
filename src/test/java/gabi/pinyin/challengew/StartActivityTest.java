package gabi.pinyin.challengew;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.dialog.ReviewStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void startScreenShowsItsLabelsAndLoadsTheWordBank() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Version 3.3", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        assertEquals("Pinyin Challenge", ((TextView) activity.findViewById(R.id.name_of_app)).getText().toString());
        assertEquals(5, ReviewStore.reviewHistory.size());
        System.out.println(ReviewStore.reviewHistory);
    }
}
