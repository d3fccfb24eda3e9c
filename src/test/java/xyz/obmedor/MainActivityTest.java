/*
 * Checks the main screen as a fresh process first builds it, with no timer started: the new-task
 * field and tagline show, the controller strip's container is gone, and a ControllerFragment added
 * to that container ends up inside it.
 */
package xyz.obmedor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import xyz.obmedor.views.ControllerFragment;
import xyz.obmedor.views.MainActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTaskListAndNoControllerStrip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.newTaskEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.taglineLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controllerFragmentLayout).getVisibility());
    }

    @Test
    public void controllerStripAddedToAContainerSitsInIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup layout = activity.findViewById(R.id.controllerFragmentLayout);
        activity.getFragmentManager().beginTransaction().add(layout.getId(), new ControllerFragment()).commitNow();
        // Two children after one fragment is added, so the container is expected to hold one view
        // of its own beside the fragment's.
        assertEquals(2, layout.getChildCount());
    }
}
