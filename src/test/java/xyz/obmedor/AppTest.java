package xyz.obmedor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import xyz.obmedor.storage.TimerManager;

/**
 * Base of the app's tests: each test starts as a new process would, with no TimerManager set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetProcessState() throws Exception {
        Field instance = TimerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field context = TimerManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(instance.get(null), null);
    }
}
