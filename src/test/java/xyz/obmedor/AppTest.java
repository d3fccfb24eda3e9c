package xyz.obmedor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        // Every field back to its start value (null, false or 0), as in a new process.
        for (Field field : TimerManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(instance.get(null), type == boolean.class ? false : type == int.class ? 0 : null);
            }
        }
    }
}
