package si.branevia.infohub.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import si.branevia.infohub.App.AppController;

/**
 * Base activity that records itself in AppController as the current activity while resumed. It
 * also keeps AppController.isAppRunning true from create/resume until pause, or until stop or
 * destroy while no other activity has resumed in its place.
 */
public class MyBaseActivity extends FragmentActivity {
    // to detect current activity
    protected AppController mMyApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mMyApp = (AppController)this.getApplicationContext();
        AppController.isAppRunning = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
        AppController.isAppRunning = true;
    }
    @Override
    protected void onPause() {
        clearReferences();
        AppController.isAppRunning = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        clearReferences();
        AppController.isAppRunning = mMyApp.getCurrentActivity() != null;
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        clearReferences();
        AppController.isAppRunning = mMyApp.getCurrentActivity() != null;
        super.onDestroy();
    }
    /**
     * Clears the current activity only if it is still this one, so a newer activity that resumed
     * first is not erased.
     */
    private void clearReferences(){
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }
}
