/*
 * Bare activity whose onCreate only calls the AppCompatActivity base, setting no content view and
 * adding nothing.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("Registered")
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
