/*
 * Tests the Settings screen shown beside the stream. Each test starts MainActivity, clicks a
 * settings row, fills in the AlertDialog that opens and presses one of its buttons. It then checks
 * the saved preferences, the text shown in the row, and what the server or the camera does as a
 * result. The tests cover the port, including empty input and a port already in use, and the user
 * name and password, including clearing both. They also cover the flash row, shown only when the
 * device reports a flash, and the camera row, shown only with two cameras.
 */
package com.norsano.camerastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestBase {

    /**
     * Clicks a row, runs the main looper so the dialog is shown, and returns the latest dialog
     * Robolectric recorded.
     */
    private AlertDialog clickRow(int id) {
        activity.findViewById(id).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * idle lets work posted by the button's listener finish before the test checks anything.
     */
    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void port_isSavedShownAndServed_emptyInputKeepsIt() throws Exception {
        start();
        // A second free port, different from the one the server is on.
        final int newPort = freePort();
        AlertDialog dialog = clickRow(R.id.linearLayoutPort);
        ((EditText) shadowOf(dialog).getView()).setText("" + newPort);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // The new port is saved under KEY_PORT and shown in the row straight away.
        assertEquals(newPort, preferences().getInt(SettingsFragment.KEY_PORT, 0));
        assertEquals("" + newPort, text(R.id.textViewPort));
        // The move to the new port is not immediate, so connections are retried, and a refused
        // connection counts as not ready yet.
        waitFor("server on the new port", () -> {
            try {
                return get(newPort, "/", null).startsWith("HTTP/1.1 200");
            } catch (ConnectException e) {
                return false;
            }
        });

        // Empty input keeps the port: HttpServer.portNumber, the saved value and the row all stay
        // at newPort.
        dialog = clickRow(R.id.linearLayoutPort);
        ((EditText) shadowOf(dialog).getView()).setText("");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(newPort, HttpServer.portNumber);
        assertEquals(newPort, preferences().getInt(SettingsFragment.KEY_PORT, 0));
        assertEquals("" + newPort, text(R.id.textViewPort));
    }

    @Test
    public void port_inUse_keepsServingOnTheOldPortWithoutSpinning() throws Exception {
        start();
        // A port held on loopback, which the server cannot bind.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AlertDialog dialog = clickRow(R.id.linearLayoutPort);
            ((EditText) shadowOf(dialog).getView()).setText("" + taken.getLocalPort());
            clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
            // the accept that this request ends makes the server try the new port
            assertTrue(get("/").startsWith("HTTP/1.1 200"));
            // Fewer than 5 HttpServer log lines after 0.5 s shows that the failed bind is not
            // retried in a loop.
            Thread.sleep(500);
            assertTrue(ShadowLog.getLogsForTag(HttpServer.class.getName()).size() < 5);
            // The server still answers on the old port after the failed move.
            assertTrue(get("/").startsWith("HTTP/1.1 200"));
        }
    }

    @Test
    public void auth_isSavedAndInForceAtOnce_resetClearsBoth() throws Exception {
        start();
        // The dialog has two fields, found by their ids.
        AlertDialog dialog = clickRow(R.id.linearLayoutAuth);
        ((EditText) dialog.findViewById(R.id.editTextUsername)).setText("user");
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("secret");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("user", preferences().getString(SettingsFragment.KEY_USERNAME, null));
        assertEquals("secret", preferences().getString(SettingsFragment.KEY_PASSWORD, null));
        // The credentials apply at once: a request without the header is refused with no restart.
        assertTrue(get("/").startsWith("HTTP/1.1 401"));

        dialog = clickRow(R.id.linearLayoutAuth);
        // The dialog opens again with the saved user name filled in.
        assertEquals("user", ((EditText) dialog.findViewById(R.id.editTextUsername)).getText().toString());
        // The neutral button resets both values: the keys are removed rather than set empty, and
        // requests are served without a header again.
        clickButton(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(preferences().contains(SettingsFragment.KEY_USERNAME));
        assertFalse(preferences().contains(SettingsFragment.KEY_PASSWORD));
        assertTrue(get("/").startsWith("HTTP/1.1 200"));
    }

    @Test
    public void flash_rowSwitchesTorchAndShowsIt() throws Exception {
        // The flash row is shown only when the package manager reports a camera flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutFlash).getVisibility());
        assertEquals("Off", text(R.id.textViewFlashValue));
        // the device's torch, off as it starts
        Camera.Parameters parameters = StreamFragment.camera.getParameters();
        // The torch is declared supported and the mode set to off, matching the row's "Off".
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        // Clicking the row switches the camera's flash mode directly, so no idle is needed before
        // the checks.
        activity.findViewById(R.id.linearLayoutFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, StreamFragment.camera.getParameters().getFlashMode());
        assertEquals("On", text(R.id.textViewFlashValue));
        // Clicking the value text switches the torch as well.
        activity.findViewById(R.id.textViewFlashValue).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, StreamFragment.camera.getParameters().getFlashMode());
        assertEquals("Off", text(R.id.textViewFlashValue));
    }

    @Test
    public void flash_rowHiddenWithoutFlash() {
        start();
        // Without FEATURE_CAMERA_FLASH the row is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutFlash).getVisibility());
    }

    @Test
    public void camera_pickingFrontSwitchesPreviewAndShowsIt() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        start();
        // The row is visible because there are two cameras, and it reads "Back" because
        // setUpDevice resets camNumber to 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutCamera).getVisibility());
        assertEquals("Back", text(R.id.textViewCameraValue));

        AlertDialog dialog = clickRow(R.id.linearLayoutCamera);
        ((RadioButton) dialog.findViewById(R.id.radioFront)).setChecked(true);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // Choosing the front camera sets camNumber to 1, reopens the preview on camera 1, and
        // passes its orientation of 270 to the server.
        assertEquals(1, StreamFragment.camNumber);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(StreamFragment.camera).isPreviewing());
        assertEquals(270, HttpServer.cameraOrientation);
        assertEquals("Front", text(R.id.textViewCameraValue));
    }

    @Test
    public void camera_rowHiddenWithOneCamera() {
        start();
        // With only the back camera the row is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutCamera).getVisibility());
    }
}
