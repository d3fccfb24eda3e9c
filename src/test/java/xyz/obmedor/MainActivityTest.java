package xyz.obmedor;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import xyz.obmedor.views.MainActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTaskListAndNoControllerStrip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.newTaskEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.taglineLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controllerFragmentLayout).getVisibility());
    }
}
