/*
 * Serves the device camera and microphone over HTTP on the Wi-Fi address. A listener thread first
 * loads the bundled web assets into memory, then accepts connections and gives each one its own
 * worker thread. Each worker parses the request line and headers and checks Basic credentials when
 * a username or password is set. It then serves a page, changes the torch or camera, or keeps the
 * connection open as an MJPEG or WAV stream. Callers push frames through addVideoFrame and audio
 * through addAudio, which share one buffer among all waiting stream clients. init must run first,
 * since run reads the context and server socket it sets.
 */
package com.norsano.camerastream;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpServer implements Runnable {
    private ServerSocket serverSocket = null;
    private Thread t;
    /**
     * Maps an asset name, without the "www/" prefix, to its bytes. run fills it once before
     * accepting any client, so workers only read it.
     */
    private final Map< String, ByteArrayOutputStream > webFiles = new TreeMap< String, ByteArrayOutputStream >();
    /**
     * run compares this with prevPortNumber once per accept cycle and rebinds when they differ, so
     * a change can take up to the 10-second accept timeout to apply.
     */
    public static int portNumber = 8080;
    /**
     * The constructor copies portNumber here so the first loop pass does not rebind.
     */
    public static int prevPortNumber = 0;
    /**
     * When both username and password are empty, isAuth admits every request.
     */
    public static String username = "";
    public static String password = "";
    /**
     * Copy-on-write because the listener adds to it, workers remove themselves, and the video and
     * audio producers iterate it from other threads.
     */
    public static final List< SocketProcessor > clients = new CopyOnWriteArrayList< SocketProcessor >();
    /**
     * The three audio settings feed writeAudioWaveHeader, e.g. 44100 Hz, 16 bits and 1 channel
     * give a byte rate of 88200 and a block align of 2.
     */
    public static short numChannels = 1;
    public static int sampleRate = 44100;
    public static short bitsPerSample = 16;
    private int blockAlign;
    /**
     * addVideoFrame turns the frame only for 90 and 180; any other value leaves it as captured.
     */
    public static int cameraOrientation = 0;
    /**
     * Size of the last encoded frame after rotation; a 90-degree turn swaps it relative to the
     * capture size.
     */
    public static int newWidth = 0;
    public static int newHeight = 0;
    /**
     * Camera-switch requests call StartPreview on this; if it is still null the worker throws,
     * logs and closes the connection.
     */
    public static StreamFragment streamFragment = null;

    private Context mContext;

    public HttpServer() {
        prevPortNumber = portNumber;
    }

    /**
     * Turns a semi-planar 4:2:0 frame 90 degrees clockwise: output row x is input column x read
     * bottom to top. With width 4 and height 2, the first luma bytes are data[4], data[0],
     * data[5], data[1]. The caller must swap width and height afterwards.
     */
    private byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[ data.length ];
        int i = 0;
        // Rotate the Y luma
        for ( int x = 0; x < imageWidth; x++ ) {
            for ( int y = imageHeight - 1; y >= 0; y-- ) {
                yuv[ i ] = data[ y * imageWidth + x ];
                i ++;
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for ( int x = imageWidth - 1; x > 0; x = x - 2 ) {
            for ( int y = 0; y < imageHeight / 2; y++ ) {
                yuv[ i ] = data[ imageWidth * imageHeight + y * imageWidth + x ];
                i --;
                yuv[ i ] = data[ imageWidth * imageHeight + y * imageWidth + ( x - 1 ) ];
                i--;
            }
        }
        return yuv;
    }

    /**
     * Turns the frame 180 degrees by reversing the luma bytes, then walking the chroma plane from
     * its end in pairs. Each pair keeps its inner order, e.g. the last pair at n-2, n-1 is written
     * first as data[n-2], data[n-1], so the two interleaved chroma values are not swapped.
     */
    private byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[ imageWidth * imageHeight * 3 / 2 ];
        int count = 0;
        for ( int i = imageWidth * imageHeight - 1; i >= 0; i-- ) {
            yuv[ count ] = data[ i ];
            count++;
        }
        for ( int i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i -= 2 ) {
            yuv[ count++ ] = data[ i - 1 ];
            yuv[ count++ ] = data[ i ];
        }
        return yuv;
    }

    /**
     * Turns the frame counter-clockwise: output row k is input column width-1-k read top to
     * bottom. The chroma plane is filled forwards from width*height, taking pairs from the
     * rightmost column pair leftward.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[ imageWidth * imageHeight * 3 / 2 ];
        int i = 0;
        for ( int x = imageWidth - 1; x >= 0; x-- ) {
            for ( int y = 0; y < imageHeight; y++ ) {
                yuv[ i ] = data[ y * imageWidth + x ];
                i++;
            }
        }
        i = imageWidth * imageHeight;
        for ( int x = imageWidth - 1; x > 0; x = x - 2 ) {
            for ( int y = 0; y < imageHeight / 2; y++ ) {
                yuv[ i ] = data[ imageWidth * imageHeight + y * imageWidth + x ];
                i++;
                yuv[ i ] = data[ imageWidth * imageHeight + y * imageWidth + (x - 1) ];
                i++;
            }
        }
        return yuv;
    }

    /**
     * Encodes at most one JPEG per call, and only if some video client has already sent its
     * previous frame (frameOs null); every such client gets the same buffer. A client still
     * holding an unsent frame skips this one, so slow viewers drop frames instead of queuing them.
     */
    public void addVideoFrame(byte[] bytes, int format, int width, int height) {
        ByteArrayOutputStream baos = null;

        for (SocketProcessor client : clients) {
            if (client.request != null && (client.request.equals("/video") || client.request.startsWith("/video?")) && client.frameOs == null) {
                if (baos == null) {
                    // Reset from the capture size on every encode because these static fields also
                    // report the served frame size.
                    newWidth = width;
                    newHeight = height;

                    if (HttpServer.cameraOrientation == 90) {
                        if (StreamFragment.camNumber == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // For the front camera a 90-degree turn followed by 180 gives a net
                            // 270-degree clockwise turn. The dimensions are swapped between the
                            // two calls because the first result is height by width.
                            bytes = rotateYUV420Degree90(bytes, newWidth, newHeight);
                            newWidth = height;
                            newHeight = width;
                            bytes = rotateYUV420Degree180(bytes, newWidth, newHeight);
                        } else {
                            bytes = rotateYUV420Degree90(bytes, newWidth, newHeight);
                            newWidth = height;
                            newHeight = width;
                        }
                    } else if (HttpServer.cameraOrientation == 180) {
                        bytes = rotateYUV420Degree180(bytes, newWidth, newHeight);
                    }
                    // Null strides let YuvImage use the default row strides for the format.
                    YuvImage yuv_image = new YuvImage(bytes, format, newWidth, newHeight, null);
                    baos = new ByteArrayOutputStream();

                    Rect rect = new Rect(0, 0, newWidth, newHeight);
                    // Compresses the whole rotated frame at JPEG quality 50.
                    yuv_image.compressToJpeg(rect, 50, baos);
                    try {
                        baos.close();
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Exception", e);
                    }
                }
                // The worker thread sends this buffer and sets the slot back to null, which makes
                // the client eligible for the next frame.
                client.frameOs = baos;
            }
        }
    }

    /**
     * Copies the samples once into one buffer and queues that same buffer for every audio client.
     * Unlike video, no packet is skipped: each client drains its own queue in order.
     */
    public void addAudio(byte[] bytes) {
        ByteArrayOutputStream baos = null;
        for (SocketProcessor client : clients) {
            if (client.request != null && ( client.request.equals("/audio") || client.request.startsWith("/audio?") ) ) {
                if (baos == null) {
                    baos = new ByteArrayOutputStream();
                    baos.write( bytes, 0, bytes.length );
                }
                client.audioPackets.add(baos);
            }
        }
    }

    /**
     * WifiManager reports the IPv4 address as an int with the first octet in the low byte, so on
     * little-endian hosts the bytes are reversed to make BigInteger emit them in network order.
     */
    public static InetAddress wifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        if ( ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        // BigInteger drops leading zero bytes, so an int of 0 becomes a one-byte array.
        // getByAddress rejects it, the exception is logged and null is returned.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        InetAddress address = null;
        try {
            String ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
            address = InetAddress.getByName(ipAddressString);
        } catch (UnknownHostException ex) {
            Log.e("WIFIIP", "Unable to get host address.");
        }
        return address;
    }

    /**
     * Walks interfaces in enumeration order, skipping loopback and down ones, and returns the
     * first 4-byte (IPv4) address it finds, or null when none exists.
     */
    public static InetAddress ip() throws SocketException {
        Enumeration< NetworkInterface > nis = NetworkInterface.getNetworkInterfaces();
        while ( nis.hasMoreElements() ) {
            NetworkInterface ni = nis.nextElement();
            if ( ni.isLoopback() || !ni.isUp() ) {
                continue;
            }

            for ( InterfaceAddress ia : ni.getInterfaceAddresses() ) {
                if ( ia.getAddress().getAddress().length != 4 ) {
                    continue;
                }
                return ia.getAddress(); //return 1st if multiple
            }
        }
        return null;
    }

    /**
     * Binds with a backlog of 25 and a 10-second accept timeout so the listener wakes regularly to
     * check for interruption and port changes. If the Wi-Fi lookup fails, ip stays null, and
     * getByName(null) yields the loopback address. If the bind fails, serverSocket stays null and
     * run returns after loading assets.
     */
    public void init( Context c ) {
        mContext = c;
        String ip = null;
        try {
            ip = wifiIpAddress(c).getHostAddress();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Exception", e);
        }
        try {
            InetAddress thisIp = InetAddress.getByName(ip);
            serverSocket = new ServerSocket(portNumber, 25, thisIp);
            serverSocket.setSoTimeout(10000);
        } catch (IOException e) {
            Log.e(getClass().getName(), "IOException", e);
        }
        t = new Thread( this );
        t.start();
    }

    /**
     * Caches every file under the www asset folder, then loops accepting clients until interrupted
     * or until no server socket exists.
     */
    public void run() {
        AssetManager assetManager = mContext.getAssets();
        try {
            String[] filesList = assetManager.list("www");
            for ( int i = 0; i < filesList.length; i++ ) {
                InputStream is = null;
                try {
                    is = assetManager.open("www/" + filesList[ i ]);
                    byte[] buffer = new byte[ is.available() ];
                    is.read(buffer);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    // Strip the camera switch block from the page when only one camera exists
                    if ( filesList[ i ].equals("index.html") && Camera.getNumberOfCameras() <= 1 ) {
                        String text = new String( buffer );
                        int camera_begin = text.indexOf( "<!-- camera_number_begin -->" );
                        int camera_end = text.indexOf( "<!-- camera_number_end -->" );
                        if ( camera_begin != -1 && camera_end != -1 ) {
                            // The text from the begin marker up to, but not including, the end
                            // marker is dropped, so the end marker stays in the page. Both
                            // conversions use the platform default charset.
                            os.write( (text.substring(0, camera_begin) + text.substring(camera_end, text.length())).getBytes());
                        } else {
                            os.write(buffer);
                        }
                    } else {
                        os.write(buffer);
                    }

                    os.close();
                    webFiles.put(filesList[ i ], os);
                } catch (IOException e) {
                    Log.e(getClass().getName(), "IOException", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e(getClass().getName(), "IOException", e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), "IOException", e);
        }

        // stop both interrupts this thread and closes the socket; the close makes a waiting accept
        // throw, and the interrupt flag then ends the loop.
        while ( serverSocket != null && !Thread.currentThread().isInterrupted() ) {
            try {
                // The new socket is bound before the old one is closed, so a failed bind leaves
                // the old port listening. Because prevPortNumber is not updated in that case, the
                // next pass tries again.
                if ( prevPortNumber != portNumber ) {
                    try {
                        InetAddress thisIp = InetAddress.getByName( wifiIpAddress(mContext).getHostAddress() );
                        ServerSocket newSocket = new ServerSocket(portNumber, 25, thisIp);
                        serverSocket.close();
                        serverSocket = newSocket;
                        serverSocket.setSoTimeout(10000);
                        prevPortNumber = portNumber;
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "IOException", e);
                    }
                }
                // Blocks for at most the 10-second timeout set at bind time.
                Socket cs = serverSocket.accept();

                SocketProcessor socketProcessor = new SocketProcessor( cs );
                socketProcessor.init();
                clients.add( socketProcessor );

            } catch ( SocketTimeoutException s ) {
                // accept timed out; loop again to check interruption and port changes
            } catch (IOException e) {
                Log.e(getClass().getName(), "IOException", e);
            } catch ( Throwable t ) {
                Log.e(getClass().getName(), "Throwable", t);
            }
        }
    }

    public void stop() {
        t.interrupt();
        t = null;
        try {
            if ( serverSocket != null ) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), "IOException", e);
        }
    }

    /**
     * Handles exactly one request on its own thread, then closes the socket and removes itself
     * from clients.
     */
    private class SocketProcessor implements Runnable {
        private Socket s;
        private InputStream is;
        private OutputStream os;
        private Thread mThread;
        Map< String, String > headers = new TreeMap< String, String >();
        String method = null;
        String request = null;
        String boundary;
        Map< String, String > params = new TreeMap< String, String >();
        private final char[] MULTIPART_CHARS = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        /**
         * Handoff slot shared with addVideoFrame: non-null means a frame is waiting, null means
         * ready for the next one.
         */
        ByteArrayOutputStream frameOs;
        /**
         * A concurrent queue because addAudio offers from the producer thread while this worker
         * polls.
         */
        Queue< ByteArrayOutputStream > audioPackets = new LinkedBlockingQueue<>();

        private SocketProcessor( Socket s ) throws Throwable {
            this.s = s;
            this.is = s.getInputStream();
            this.os = s.getOutputStream();
        }

        public void init() {
            mThread = new Thread( this );
            mThread.start();
        }

        public void stop() {
            mThread.interrupt();
            mThread = null;
        }

        /**
         * Builds a random multipart boundary of 20 or 21 characters, since nextInt(2) adds 0 or 1.
         */
        protected String generateBoundary() {
            StringBuilder buffer = new StringBuilder();
            Random rand = new Random();
            int count = rand.nextInt( 2 ) + 20;
            for ( int i = 0; i < count; i++ ) {
                buffer.append( MULTIPART_CHARS[ rand.nextInt( MULTIPART_CHARS.length ) ] );
            }
            return buffer.toString();
        }

        /**
         * If the peer closes before sending a request line, request stays null and the first
         * equals call throws; the exception is logged and the socket closed.
         */
        public void run() {
            try {
                readInputHeaders();
                String result = "";
                if ( request.equals( "/" ) ) {
                    result = webFiles.get( "index.html" ).toString();
                } else {
                    // Drops the leading slash and any query so the name matches a webFiles key,
                    // e.g. "/style.css?v=2" becomes "style.css".
                    String req = request;
                    if ( req.length() > 1 ) {
                        req = req.substring(1, req.length());
                    }
                    if ( req.indexOf( "?" ) != -1 ) {
                        req = req.substring( 0, req.indexOf( "?"));
                    }
                    ByteArrayOutputStream baos = webFiles.get(req);
                    if (baos != null) {
                        result = baos.toString();
                    }
                }
                // A page is served only when its text is non-empty, so an empty asset falls
                // through to the command routes.
                if ( result.length() > 0 ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        writeResponse(request, result);
                    }
                } else if ( request.equals( "/flashlight_on" ) ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        // The reply goes out before the camera is touched. setParameters runs even
                        // when the mode is unsupported, with the parameters left unchanged.
                        writeResponse(request, "");
                        Camera.Parameters parameters = StreamFragment.camera.getParameters();
                        if ( parameters.getSupportedFlashModes().contains( Camera.Parameters.FLASH_MODE_TORCH ) ) {
                            parameters.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH );
                        }
                        StreamFragment.camera.setParameters( parameters );
                    }
                } else if ( request.equals( "/flashlight_off" ) ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        writeResponse(request, "");
                        Camera.Parameters parameters = StreamFragment.camera.getParameters();
                        if ( parameters.getSupportedFlashModes().contains( Camera.Parameters.FLASH_MODE_OFF ) ) {
                            parameters.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
                        }
                        StreamFragment.camera.setParameters( parameters );
                    }
                } else if ( request.equals( "/camera_front" ) ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        writeResponse(request, "");
                        // Stores the chosen facing in the shared static, then asks the shared
                        // fragment to restart its preview.
                        StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        streamFragment.StartPreview();
                    }
                } else if ( request.equals( "/camera_back" ) ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        writeResponse(request, "");
                        StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_BACK;
                        streamFragment.StartPreview();
                    }
                } else if ( request.equals( "/video" ) || request.startsWith( "/video?" ) ) {
                    // The boundary must exist before writeMJPEGResponse, which announces it, and
                    // before every part that uses it.
                    boundary = generateBoundary();
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        writeMJPEGResponse();
                        // Polls every 30 ms for a handed-over frame. isClosed and isConnected
                        // reflect only the local socket state, so a failed write is what ends the
                        // stream when the viewer leaves.
                        while ( s != null && !s.isClosed() && s.isConnected() ) {
                            if ( frameOs != null ) {
                                boolean writeResponseRet = writeJpegBoundaryResponse( frameOs.toByteArray() );
                                // Clearing the slot after each send lets addVideoFrame deliver the
                                // next frame to this client.
                                frameOs = null;
                                if ( !writeResponseRet ) {
                                    break;
                                }
                            } else {
                                Thread.sleep( 30 );
                            }
                        }
                    }
                } else if ( request.equals( "/audio" ) || request.startsWith( "/audio?" ) ) {
                    if ( !isAuth() ) {
                        writeAuthFailedResponse();
                    } else {
                        // Sends the HTTP header, then a WAV header of unknown length, then raw
                        // sample packets until a write fails.
                        writeAudioResponse();
                        writeAudioWaveHeader();

                        boolean writeResponseRet;
                        while (s != null && !s.isClosed() && s.isConnected()) {
                            writeResponseRet = false;
                            if (audioPackets.size() > 0) {
                                // Only this worker removes from the queue, so a poll after a
                                // non-zero size check returns a packet.
                                ByteArrayOutputStream baos = audioPackets.poll();
                                writeResponseRet = writeAudioResponse(baos.toByteArray());
                                if (!writeResponseRet) {
                                    break;
                                }
                            } else {
                                Thread.sleep(10);
                            }
                        }
                    }
                }
            } catch ( Exception e ) {
                Log.e(getClass().getName(), "Exception", e);
            } catch ( Throwable t ) {
                Log.e(getClass().getName(), "Throwable", t);
            } finally {
                try {
                    // Runs on every outcome so the connection is always released. The removal
                    // below then stops the producers from feeding this client.
                    s.close();
                } catch ( Throwable t ) {
                    Log.e(getClass().getName(), "Throwable", t);
                }
            }
            clients.remove( this );
        }

        /**
         * Formats the current time as an HTTP date in GMT; the US locale keeps day and month names
         * in English.
         */
        String getServerTime() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format( calendar.getTime() );
        }

        /**
         * Content type is text/css when the raw request contains ".css", otherwise text/html.
         * Content-Length counts the body bytes in the default charset, the same encoding used to
         * send them.
         */
        private void writeResponse(String request, String text) throws Throwable {
            String contentType = "text/html";
            if ( request != null && request.contains( ".css" ) ) {
                contentType = "text/css";
            }
            String response = "HTTP/1.1 200 OK\r\n" +
                    "Content-Type: " + contentType + "; charset=UTF-8\r\n" +
                    "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                    "Pragma: no-cache\r\n" +
                    "Expires: -1\r\n" +
                    "Date: " + getServerTime() + "\r\n" +
                    "Content-Length: " + text.getBytes().length + "\r\n" +
                    "Connection: close\r\n\r\n";
            String result = response + text;
            os.write(result.getBytes());
            os.flush();
        }

        /**
         * No Content-Length is sent, so the stream ends only when the connection closes. The
         * wildcard origin header lets pages from other origins fetch it.
         */
        private void writeAudioResponse() throws Throwable {
            String response = "HTTP/1.1 200 OK\r\n" +
                    "Connection: close\r\n" +
                    "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                    "Pragma: no-cache\r\n" +
                    "Expires: -1\r\n" +
                    "Access-Control-Allow-Origin: *\r\n" +
                    "Content-Type: audio/x-wav\r\n\r\n";
            os.write(response.getBytes());
            os.flush();
        }

        /**
         * WAV fields are little-endian while ByteBuffer writes big-endian, so each number is
         * byte-reversed first. 16 is the fmt chunk size and 1 is PCM. Both size fields are
         * 0xFFFFFFFF because a live stream has no known length.
         */
        private void writeAudioWaveHeader() throws Throwable {
            os.write("RIFF".getBytes());
            os.write(ByteBuffer.allocate(4).putInt(0xFFFFFFFF).array());
            os.write("WAVE".getBytes());
            os.write("fmt ".getBytes());
            os.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(16)).array());
            os.write(ByteBuffer.allocate(2).putShort(Short.reverseBytes((short) 1)).array());
            os.write(ByteBuffer.allocate(2).putShort(Short.reverseBytes(numChannels)).array());
            os.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(sampleRate)).array());
            os.write(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(sampleRate * bitsPerSample * numChannels / 8)).array());
            // Bytes per sample frame: 1 channel at 16 bits gives 2. It is stored in the outer
            // server's field.
            blockAlign = numChannels * bitsPerSample / 8;
            os.write(ByteBuffer.allocate(2).putShort(Short.reverseBytes((short) blockAlign)).array());
            os.write(ByteBuffer.allocate(2).putShort(Short.reverseBytes(bitsPerSample)).array());
            os.write("data".getBytes());
            os.write(ByteBuffer.allocate(4).putInt(0xFFFFFFFF).array());
            os.flush();
        }

        /**
         * With multipart/x-mixed-replace, the client shows each part as a new image replacing the
         * previous one.
         */
        private void writeMJPEGResponse() throws Throwable {
            String response = "HTTP/1.1 200 OK\r\n" +
                    "Connection: close\r\n" +
                    "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                    "Pragma: no-cache\r\n" +
                    "Expires: -1\r\n" +
                    "Access-Control-Allow-Origin: *\r\n" +
                    "Content-Type: multipart/x-mixed-replace;boundary=" + boundary + "\r\n" +
                    "\r\n";
            os.write(response.getBytes());
            os.flush();
        }

        /**
         * Writes one boundary-delimited JPEG part. Any write failure is logged and returned as
         * false so the caller's loop can end.
         */
        private boolean writeJpegBoundaryResponse(byte[] buff) throws IOException {
            String response = "--" + boundary + "\r\n" +
                    "Content-Type: image/jpeg\r\n" +
                    "Content-Length: " + (buff.length) + "\r\n" +
                    "\r\n";
            try {
                os.write(response.getBytes());
                os.write(buff);
                os.flush();
                return true;
            } catch (Exception e) {
                Log.e(getClass().getName(), "writeBoundaryResponse Exception", e);
            }
            return false;
        }

        private boolean writeYuvBoundaryResponse(byte[] buff) throws IOException {
            String yuvHeader = "Image-Width: " + newWidth + "\r\n" +
                    "Image-Height: " + newHeight + "\r\n" +
                    "Image-Format: I420" + "\r\n" +
                    "\n";
            String response = "--" + boundary + "\r\n" +
                    "Content-Type: image/x-raw\r\n" +
                    "Content-Length: " + (buff.length + yuvHeader.getBytes().length) + "\r\n" +
                    "\r\n";
            String result = response + yuvHeader;
            try {

                os.write(result.getBytes());
                os.write(buff);
                os.flush();
                return true;
            } catch (Exception e) {
                Log.e(getClass().getName(), "writeBoundaryResponse Exception", e);
            }
            return false;
        }

        /**
         * Writes raw sample bytes with no framing; a failure is returned as false to end the
         * stream.
         */
        private boolean writeAudioResponse(byte[] buff) throws Throwable {
            try {
                os.write(buff);
                os.flush();
                return true;
            } catch (Exception e) {
                Log.e(getClass().getName(), "writeBoundaryResponse Exception", e);
            }
            return false;
        }

        /**
         * Reads lines until a blank line or end of stream. Lines containing ": " are stored as
         * headers with case-sensitive keys. The first other line with two or more words is the
         * request line, e.g. "GET /video HTTP/1.1" gives method GET and request /video.
         */
        private void readInputHeaders() throws Throwable {
            BufferedReader br = new BufferedReader( new InputStreamReader(is) );
            while ( !Thread.currentThread().isInterrupted() ) {
                String sl = br.readLine();

                if ( sl == null || sl.trim().length() == 0 ) {
                    break;
                }

                String key = "";
                String value = "";
                int pos = sl.indexOf( ": " );
                if ( pos >= 0 ) {
                    key = sl.substring(0, pos);
                    value = sl.substring(pos + 2);
                } else {
                    String[] split = sl.split(" ");
                    if (split != null && split.length >= 2 && request == null) {
                        method = split[0];
                        request = split[1];
                    }
                }

                headers.put( key, value );
            }
        }

        /**
         * Compares the Authorization header exactly with "Basic " plus the Base64 of
         * "username:password". For user "a" and password "b" that is "Basic YTpi". The trim
         * removes the line break that Base64.DEFAULT appends. Any missing or different header
         * fails when credentials are set.
         */
        public boolean isAuth() {
            boolean authorized = true;
            if ( username.length() > 0 || password.length() > 0 ) {
                if ( headers.containsKey( "Authorization" ) ) {
                    String authString = username + ":" + password;
                    String authEncoded = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.DEFAULT).trim();
                    if ( !authEncoded.equals(headers.get("Authorization")) ) {
                        authorized = false;
                    }
                } else {
                    authorized = false;
                }
            }
            return authorized;
        }

        /**
         * The WWW-Authenticate header makes browsers prompt for a username and password and retry
         * the request.
         */
        private void writeAuthFailedResponse() throws Throwable {
            String response = "HTTP/1.1 401 Unauthorized\r\n" +
                    "Connection: close\r\n" +
                    "Cache-Control: private\r\n" +
                    "Expires: Thu, 01 Jan 1970 00:00:00 UTC\r\n" +
                    "Content-Type: text/html;charset=utf-8\r\n" +
                    "WWW-Authenticate: Basic realm=\"Camera Auth\"\r\n" +
                    "Date: " + getServerTime() + "\r\n" +
                    "\n";
            os.write(response.getBytes());
            os.flush();
        }

    }
}
