/*
 * Shows the camera preview on a TextureView with the URL of the stream, and feeds the camera's
 * preview frames and the microphone's PCM into an HttpServer that this fragment creates. onCreate
 * builds the server and publishes this instance in the static HttpServer.streamFragment.
 * onCreateView then finds the views, opens the camera and starts audio capture. The open camera
 * lives in the static camera field and is chosen by the static camNumber. StartPreview can run
 * twice at start-up: once from onCreateView and again when the texture becomes available. Audio is
 * read on its own thread until that thread is interrupted. onDestroy stops the server, then the
 * audio thread and recorder, then the camera.
 */
package com.norsano.camerastream;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Stream screen: shows the camera preview and the address to open, and owns the HTTP server that
 * streams the camera's preview frames and the microphone.
 */
public class StreamFragment extends Fragment implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {

    /**
     * Static, so other code can read it, as the tests do through StreamFragment.camera. It is null
     * before the first StartPreview and after onDestroy.
     */
    public static Camera camera = null;
    // 0 back, 1 front
    public static int camNumber = Camera.CameraInfo.CAMERA_FACING_BACK;

    private HttpServer httpServer;
    private TextureView textureView;
    /**
     * The preview format and size are read from the camera parameters in StartPreview and passed
     * with every frame, because the raw byte array carries neither.
     */
    private int previewFormat;
    private int previewWidth;
    private int previewHeight;
    /**
     * Created and started in startAudio. onDestroy stops it before joining the audio thread and
     * releases it only after the join.
     */
    private AudioRecord audioRecord;
    private Thread audioThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpServer = new HttpServer();
        httpServer.init(getActivity().getApplicationContext());
        // Static back-reference: each newly created fragment replaces the one stored before.
        HttpServer.streamFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stream_fragment, container, false);

        textureView = v.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        TextView urlTextView = v.findViewById(R.id.urlTextView);
        InetAddress address = HttpServer.wifiIpAddress(getActivity().getApplicationContext());
        urlTextView.setText("http://" + (address == null ? "" : address.getHostAddress()) + ":" + HttpServer.portNumber + "/");

        // Opening the camera and microphone here relies on the permissions that MainActivity
        // checks before it inflates its layout.
        StartPreview();
        startAudio();
        return v;
    }

    /**
     * Opens camNumber, releasing the camera that is open, and hands its preview frames to the server.
     */
    public void StartPreview() {
        // Switching cameras goes through here, so the camera that is open is released before
        // camNumber is opened.
        if (camera != null) {
            releaseCamera();
        }
        camera = Camera.open(camNumber);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camNumber, info);
        // Sensor orientation in degrees, taken per camera. For example, the tests' front camera
        // gives 270.
        HttpServer.cameraOrientation = info.orientation;

        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;

        try {
            // null until the TextureView is laid out; onSurfaceTextureAvailable starts again then
            camera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (IOException e) {
            Log.e(getClass().getName(), "IOException", e);
        }
        // Frames reach onPreviewFrame only after this call, and they stop when releaseCamera
        // clears the callback.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // data is laid out in previewFormat at previewWidth by previewHeight. For example, a
        // 640x480 NV21 frame is 640*480*3/2 = 460800 bytes.
        httpServer.addVideoFrame(data, previewFormat, previewWidth, previewHeight);
    }

    private void startAudio() {
        // Channel count and sample size come from HttpServer's static values. Any value other than
        // 2 channels gives mono, and any value other than 8 bits gives 16-bit PCM.
        int channelConfig = HttpServer.numChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = HttpServer.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // This is the smallest buffer the device accepts for these settings. The read buffer in
        // the thread uses the same length.
        final int bufferSize = AudioRecord.getMinBufferSize(HttpServer.sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, HttpServer.sampleRate, channelConfig, audioFormat, bufferSize);
        audioRecord.startRecording();

        audioThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[ bufferSize ];
                while (!Thread.currentThread().isInterrupted()) {
                    // A negative result is an error code and zero means nothing was read, so only
                    // positive counts are passed on.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // Only the bytes actually read are copied, because buffer is reused on the
                        // next pass.
                        httpServer.addAudio(Arrays.copyOf(buffer, read));
                    }
                }
            }
        });
        audioThread.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // reopens the preview on the new texture: the camera takes a texture only before it starts
        StartPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the TextureView release the texture. The camera is left as it is.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        httpServer.stop();

        // The thread is interrupted and the recorder stopped before the join, so the loop's
        // isInterrupted check can end it. release runs only after the join, when no read can still
        // be using the recorder.
        audioThread.interrupt();
        audioRecord.stop();
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            Log.e(getClass().getName(), "InterruptedException", e);
        }
        audioRecord.release();

        releaseCamera();
        // Cleared so that a later StartPreview does not call releaseCamera on a camera that is
        // already released.
        camera = null;
    }

    /**
     * Callers must pass a non-null camera. The callback is cleared first so that no frame is
     * delivered while the camera stops.
     */
    private void releaseCamera() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }
}
