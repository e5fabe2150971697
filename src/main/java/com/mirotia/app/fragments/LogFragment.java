/*
 * Logs a message at info level; String.valueOf turns a null message into "null".
 */
package com.mirotia.app.fragments;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class LogFragment extends Fragment {

    public static void setLog(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
