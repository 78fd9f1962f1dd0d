package com.norsano.camerastream;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Launcher activity: shows the Stream screen and the Settings screen together, so that both stay
 * resumed and the camera is open while Settings is used.
 */
public class MainActivity extends Activity {

    public static String packageName;
    public StreamFragment streamFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();

        // Settings saved earlier by SettingsFragment are in force before the server starts
        SharedPreferences settings = getApplicationContext().getSharedPreferences(packageName, MODE_PRIVATE);
        HttpServer.portNumber = settings.getInt(SettingsFragment.KEY_PORT, HttpServer.portNumber);
        HttpServer.username = settings.getString(SettingsFragment.KEY_USERNAME, "");
        HttpServer.password = settings.getString(SettingsFragment.KEY_PASSWORD, "");

        // The camera and the microphone are opened as soon as the Stream screen is shown
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 0);
            return;
        }
        setContentView(R.layout.activity_main);
        streamFragment = (StreamFragment) getFragmentManager().findFragmentById(R.id.stream_fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        recreate();
    }
}
