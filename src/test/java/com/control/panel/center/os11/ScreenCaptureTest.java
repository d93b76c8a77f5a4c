/*
 * Drives the panel's c2 control end to end under Robolectric: the app is launched with storage and
 * camera granted, the panel service is started, and the panel is opened and c2 tapped. The test
 * checks that the panel falls back to the touch bar and that a ScreenCaptureActivity was started.
 * It then builds that activity from the started intent and cancels the activity's own request for
 * a result. Finally it checks that the activity finishes and that nothing was written to the
 * public Pictures folder.
 */
package com.control.panel.center.os11;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.control.panel.center.os11.libscreenshotter.ScreenCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** c2 on the panel: the screen capture is asked for; a refusal saves nothing. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    @Test
    public void c2CollapsesThePanelAndARefusedCaptureSavesNothing() throws Exception {
        TestDevice.grantStorageAndCamera();
        TestDevice.launch();
        TestDevice.startPanelService();
        // Drops whatever launching the app and starting the service queued, so the next started
        // activity read below is the one the c2 tap started.
        shadowOf(TestDevice.app()).clearNextStartedActivities();

        TestDevice.tap(TestDevice.openPanel(), R.id.c2);

        // window() fails unless exactly one overlay is shown, so finding the touch bar in it means
        // the panel window was removed.
        assertNotNull(TestDevice.window().findViewById(R.id.touchbar));
        Intent started = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, so its request for a result
        // has already been made and recorded by the shadow.
        ScreenCaptureActivity capture = Robolectric.buildActivity(ScreenCaptureActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
        assertNotNull(request);

        // Delivers RESULT_CANCELED with no data to the activity's result handling, as a refusal
        // would.
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertTrue(capture.isFinishing());
        // list() gives null when the folder does not exist, so both null and an empty listing
        // count as nothing saved.
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertTrue(saved == null || saved.length == 0);
    }
}
