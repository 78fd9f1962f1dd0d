/*
 * Tests the whole app end to end: each test starts MainActivity on the AppTestBase device and
 * talks to the real HTTP server over loopback sockets. The tests check the served page and its
 * camera block, and that saved port and credentials take effect. They check that the port is free
 * again after destroy and that a taken port is handled. They cover the multipart JPEG stream built
 * from frames pushed through the shadow camera, and the WAV stream from the counting microphone.
 * They also cover flashlight and camera switching over HTTP, and Basic authentication on every
 * path. Work done on the server's threads is awaited with waitFor.
 */
package com.norsano.camerastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.util.Base64;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Builds a Basic header value, for example "user:secret" becomes "Basic dXNlcjpzZWNyZXQ=".
     * NO_WRAP keeps a line break out of the header.
     */
    private static String basic(String credentials) {
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void start_servesPageAtAddressShown_withoutCameraBlockForOneCamera() throws Exception {
        start();
        TextView urlTextView = activity.findViewById(R.id.urlTextView);
        // The address is the loopback address set in setUpDevice, and the port is this test's
        // port.
        assertEquals("http://127.0.0.1:" + port + "/", urlTextView.getText().toString());

        String page = get("/");
        assertTrue(page, page.startsWith("HTTP/1.1 200 OK"));
        // With only the back camera there is no front-camera link. /index.html must end with the
        // same body, compared from the blank line on, since the headers may differ.
        assertTrue(page.contains("/video"));
        assertFalse(page.contains("/camera_front"));
        assertTrue(get("/index.html").endsWith(page.substring(page.indexOf("\r\n\r\n"))));
    }

    @Test
    public void start_keepsCameraBlockWithTwoCameras() throws Exception {
        // Adding a front camera makes two cameras, which keeps the marked camera block in the
        // page.
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        start();
        String page = get("/");
        assertTrue(page.contains("<!-- camera_number_begin -->"));
        assertTrue(page.contains("/camera_front"));
    }

    @Test
    public void start_putsSettingsSavedEarlierInForce() throws Exception {
        // The saved port is not the test port, so a reply on it shows the saved value was used.
        // commit writes before start() reads.
        int savedPort = freePort();
        preferences().edit().putInt(SettingsFragment.KEY_PORT, savedPort)
                .putString(SettingsFragment.KEY_USERNAME, "user").putString(SettingsFragment.KEY_PASSWORD, "secret").commit();
        start();
        assertTrue(get(savedPort, "/", null).startsWith("HTTP/1.1 401"));
        assertTrue(get(savedPort, "/", basic("user:secret")).startsWith("HTTP/1.1 200"));
    }

    @Test
    public void restart_afterDestroy_servesAgainOnSamePort() throws Exception {
        start();
        assertTrue(get("/").startsWith("HTTP/1.1 200"));
        // The activity is destroyed here and controller set to null, so tearDown leaves it alone.
        controller.pause().stop().destroy();
        controller = null;
        // the port is free at once
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();

        start();
        assertTrue(get("/").startsWith("HTTP/1.1 200"));
    }

    @Test
    public void start_withPortInUse_neitherSpinsNorFailsOnStop() throws Exception {
        // The port is held on loopback so the server cannot bind it.
        try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            start();
            Thread.sleep(500);
            // Fewer than 5 log lines under the HttpServer tag in 0.5 s shows that the failed bind
            // is not retried in a tight loop.
            assertTrue(ShadowLog.getLogsForTag(HttpServer.class.getName()).size() < 5);
            // Destroying the activity while the bind has failed must not throw.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void video_streamsRotatedJpegOfPreviewFrames() throws Exception {
        // The back camera is added again with orientation 90, replacing the default 0, so frames
        // come out turned a quarter.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        start();
        // 640x480 NV21: the top half white, the bottom half black, no colour
        byte[] frame = new byte[ 640 * 480 * 3 / 2 ];
        // There are 640*240 = 153600 luma bytes in each half. The chroma runs from byte 307200 to
        // 460800, all at the neutral 128.
        Arrays.fill(frame, 0, 640 * 240, (byte) 235);
        Arrays.fill(frame, 640 * 240, 640 * 480, (byte) 16);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);

        try (Socket socket = request(port, "/video", null)) {
            InputStream in = socket.getInputStream();
            String headers = readHeaders(in);
            assertTrue(headers, headers.startsWith("HTTP/1.1 200"));
            // The boundary is the text between "boundary=" and the end of that header line.
            String boundary = headers.substring(headers.indexOf("boundary=") + 9, headers.indexOf("\r\n", headers.indexOf("boundary=")));
            long end = System.currentTimeMillis() + 10000;
            // Invokes the preview callback, as the camera would, every 50 ms until the server has
            // written something or 10 s pass.
            while (in.available() == 0 && System.currentTimeMillis() < end) {
                shadowOf(StreamFragment.camera).invokePreviewCallback(frame);
                Thread.sleep(50);
            }
            String part = readHeaders(in);
            assertTrue(part, part.startsWith("--" + boundary + "\r\nContent-Type: image/jpeg"));
            // The part's Content-Length says exactly how many JPEG bytes follow. readFully reads
            // them all or throws.
            int length = Integer.parseInt(part.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
            byte[] jpeg = new byte[ length ];
            new DataInputStream(in).readFully(jpeg);

            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
            // A 640x480 frame turned by 90 degrees is 480 wide and 640 high.
            assertEquals(480, image.getWidth());
            assertEquals(640, image.getHeight());
            // turned clockwise: the frame's top is now on the right
            assertTrue((image.getRGB(460, 320) & 0xff) > 200);
            assertTrue((image.getRGB(20, 320) & 0xff) < 50);
        }
    }

    @Test
    public void video_keepsStreamingWhileOtherClientsComeAndGo() throws Exception {
        start();
        // An all-zero frame is enough, because only the flow of frames matters here.
        byte[] frame = new byte[ 640 * 480 * 3 / 2 ];
        try (Socket socket = request(port, "/video", null)) {
            final InputStream in = socket.getInputStream();
            assertTrue(readHeaders(in).startsWith("HTTP/1.1 200"));
            // The video stream is drained on its own thread so this client keeps reading while
            // frames are written.
            new Thread(() -> {
                try {
                    in.transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }).start();
            // 50 page requests, each a client that connects, is served and leaves.
            Thread visitors = new Thread(() -> {
                try {
                    for (int i = 0; i < 50; i++) {
                        get("/");
                    }
                } catch (IOException e) {
                    // If a visitor fails, its thread ends early, and so does the frame loop below.
                    throw new RuntimeException(e);
                }
            });
            visitors.start();
            // frames arrive on this thread while the server adds and removes the visitors
            while (visitors.isAlive()) {
                // The test passes if no frame delivery throws while the video client and the
                // visitors overlap.
                shadowOf(StreamFragment.camera).invokePreviewCallback(frame);
            }
        }
    }

    @Test
    public void audio_streamsWavHeaderThenMicrophonePcm() throws Exception {
        start();
        try (Socket socket = request(port, "/audio", null)) {
            InputStream in = socket.getInputStream();
            String headers = readHeaders(in);
            assertTrue(headers.contains("Content-Type: audio/x-wav"));
            // A 44-byte WAV header followed by 4096 bytes of PCM.
            byte[] wav = new byte[ 44 + 4096 ];
            new DataInputStream(in).readFully(wav);
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
            // These are the WAV fields: format 1 for PCM, 1 channel, 44100 Hz, a byte rate of
            // 44100*2 = 88200, block align 2 and 16 bits.
            assertEquals(1, header.getShort(20));
            assertEquals(1, header.getShort(22));
            assertEquals(44100, header.getInt(24));
            assertEquals(44100 * 2, header.getInt(28));
            assertEquals(2, header.getShort(32));
            assertEquals(16, header.getShort(34));
            assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
            // the microphone's counter, unbroken
            for (int i = 45; i < wav.length; i++) {
                assertEquals("byte " + i, (byte) (wav[ i - 1 ] + 1), wav[ i ]);
            }
        }
    }

    @Test
    public void flashlight_switchesTorchOverHttp() throws Exception {
        start();
        final Camera.Parameters parameters = StreamFragment.camera.getParameters();
        // The torch mode is declared supported on the open camera before the requests.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);

        assertTrue(get("/flashlight_on").startsWith("HTTP/1.1 200"));
        // The change is awaited, since the reply may arrive before the camera is updated.
        waitFor("torch on", () -> Camera.Parameters.FLASH_MODE_TORCH.equals(StreamFragment.camera.getParameters().getFlashMode()));
        assertTrue(get("/flashlight_off").startsWith("HTTP/1.1 200"));
        waitFor("torch off", () -> Camera.Parameters.FLASH_MODE_OFF.equals(StreamFragment.camera.getParameters().getFlashMode()));
    }

    @Test
    public void camera_switchesPreviewOverHttp() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        start();
        // 0 is the back camera that setUpDevice adds.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        assertTrue(get("/camera_front").startsWith("HTTP/1.1 200"));
        // Waits until camera 1 is open and previewing. camera is checked for null before shadowOf
        // uses it.
        waitFor("front camera", () -> ShadowCamera.getLastOpenedCameraId() == 1 && StreamFragment.camera != null
                && shadowOf(StreamFragment.camera).isPreviewing());
        // The orientation of the front camera added above.
        assertEquals(270, HttpServer.cameraOrientation);

        assertTrue(get("/camera_back").startsWith("HTTP/1.1 200"));
        waitFor("back camera", () -> ShadowCamera.getLastOpenedCameraId() == 0);
    }

    @Test
    public void auth_everyPathAnswers401WithoutTheMatchingHeader() throws Exception {
        preferences().edit().putString(SettingsFragment.KEY_USERNAME, "user")
                .putString(SettingsFragment.KEY_PASSWORD, "secret").commit();
        start();
        // Every path is tried both without the header and with a wrong password.
        for (String path : new String[] { "/", "/index.html", "/video", "/audio", "/flashlight_on", "/flashlight_off", "/camera_front", "/camera_back" }) {
            assertTrue(path, get(port, path, null).startsWith("HTTP/1.1 401 Unauthorized"));
            assertTrue(path, get(port, path, basic("user:wrong")).startsWith("HTTP/1.1 401 Unauthorized"));
        }
        // The refused /camera_front left camNumber at 0, so the request did nothing before the
        // check.
        assertEquals(0, StreamFragment.camNumber);
        assertTrue(get(port, "/", basic("user:secret")).startsWith("HTTP/1.1 200 OK"));
    }
}
