package com.fensaria.a360malls.base;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import io.paperdb.Paper;

/**
 * The application: holds the process-wide context and starts Paper, Firebase and the view models'
 * shared context.
 */
public class App360Malls extends Application {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        BaseViewModel.Companion.setContext(this);
        Paper.init(this);
        FirebaseApp.initializeApp(this);
    }
}
