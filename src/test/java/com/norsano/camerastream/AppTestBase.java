/*
 * Before each test, prepares a Robolectric device with camera and microphone permissions granted,
 * a loopback Wi-Fi address, one back camera at orientation 0, and a microphone that returns a
 * running byte count. It also points the server at a free port. Subclasses call start() to take
 * MainActivity through its lifecycle, then talk to the real server over sockets with request, get
 * and readHeaders. They poll for results made on other threads with waitFor. Static values such as
 * StreamFragment.camNumber and HttpServer.portNumber outlive a test, so they are set again here,
 * and tearDown destroys the activity so the next test starts fresh.
 */
package com.norsano.camerastream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The host's part for the app's tests: a device with cameras and a microphone on this machine's
 * loopback, MainActivity started as Android starts it, and a plain HTTP client.
 */
public abstract class AppTestBase {

    /**
     * Set by start(). Tests that destroy the activity themselves set it to null, so tearDown does
     * not destroy it a second time.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * The free port for this test. It is written to HttpServer.portNumber before start.
     */
    protected int port;

    @Before
    public void setUpDevice() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // With both permissions granted, MainActivity skips requestPermissions and lays out its
        // screens at once.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager.getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
        // Tests can add a front camera, or add the back camera again with another orientation,
        // before calling start().
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        // A microphone that paces itself and gives a byte counter
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter carries on across reads, so the whole stream is one unbroken count that
            // the audio test checks.
            private int next;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces the audio thread's loop. sleep clears the interrupt flag, so
                    // it is set again, letting StreamFragment's isInterrupted check still end the
                    // loop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    // The cast wraps the count: after 255, (byte) 256 is 0.
                    audioData[offsetInBytes + i] = (byte) next++;
                }
                // Every requested byte is reported as read.
                return sizeInBytes;
            }
        });
        // camNumber is static and is reset here, because a test that switched to the front camera
        // would otherwise leave it at 1.
        StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_BACK;
        port = freePort();
        // MainActivity uses this value as the default when no port is saved, so without saved
        // settings the server takes this port.
        HttpServer.portNumber = port;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity goes through pause, stop and destroy in Android's order, which reaches
            // StreamFragment.onDestroy and stops the server.
            controller.pause().stop().destroy();
        }
    }

    /** Declares a camera whose id is its facing, as StreamFragment.camNumber takes it: 0 back, 1 front. */
    protected static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Cameras are keyed by facing, so adding CAMERA_FACING_BACK again gives the back camera a
        // new orientation, as the video test does.
        ShadowCamera.addCameraInfo(facing, info);
    }

    /** The preferences file that SettingsFragment saves to and MainActivity reads. */
    protected static SharedPreferences preferences() {
        Application application = RuntimeEnvironment.getApplication();
        // The file is named after the package, as MainActivity names it, so values written here
        // before start() are what MainActivity reads.
        return application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
    }

    protected static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port. The socket closes on return, so the number is free
        // for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected MainActivity start() {
        // setup() takes the activity from create through resume. By the time it returns,
        // StreamFragment has created the server and opened the camera.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks waiting on the main looper, such as work posted by view and dialog
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a GET and returns the socket, its output flushed, for the caller to read. */
    protected static Socket request(int port, String path, String authorization) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        // A 10 s read timeout makes a silent server fail the test rather than hang it.
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        // Builds an HTTP/1.1 GET with a Host header. The Authorization line is added only when a
        // value is given.
        String request = "GET " + path + " HTTP/1.1\r\nHost: localhost\r\n"
                + (authorization == null ? "" : "Authorization: " + authorization + "\r\n") + "\r\n";
        out.write(request.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return socket;
    }

    /** The whole response of a request that the server closes. */
    protected static String get(int port, String path, String authorization) throws IOException {
        try (Socket socket = request(port, path, authorization)) {
            // readAllBytes returns only at end of stream, so this method suits responses the
            // server closes, not /video or /audio.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected String get(String path) throws IOException {
        return get(port, path, null);
    }

    /** Reads one header block, up to the blank line. */
    protected static String readHeaders(InputStream in) throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        // Reads one byte at a time so nothing past the blank line is taken, leaving the body for
        // the caller. It ends early on end of stream.
        while (!headers.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            headers.write(b);
        }
        return headers.toString(StandardCharsets.US_ASCII);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is polled every 50 ms until a 15 s deadline, after which the assertion
        // fails with the description.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
