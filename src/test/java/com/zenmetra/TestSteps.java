/*
 * Drives HomePage in Robolectric to open another screen, checks that the intended screen was
 * started, and returns that screen already set up with the same intent; a second helper reads a
 * private camera field by reflection.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Steps the tests share: opening a screen as HomePage does, and reading the camera a part holds. */
final class TestSteps {

    /** Presses HomePage's control and sets up the screen it starts, with HomePage's intent. */
    static <T extends Activity> ActivityController<T> openedFromHomePage(int control, Class<T> screen) {
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(control).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Passing HomePage's own intent lets the screen see the extras HomePage set.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The camera that an activity, service or receiver keeps in its private field "camera". */
    static Camera cameraOf(Object owner) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, so an inherited field throws
        // NoSuchFieldException.
        Field camera = owner.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(owner);
    }
}
