package com.galletix.teachmeanatomy;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as Android would on a fresh install and prints the main screen. Run it
 * with mvn -B test -Dtest=AppStart (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        MainActivity main = device.startApp();

        System.out.println("Title: " + main.getTitle());
        System.out.println("Welcome: " + ((TextView) main.findViewById(R.id.textViewWelcome)).getText());
        GridView grid = (GridView) main.findViewById(R.id.gridViewUpdated);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Home grid: " + ((TextView) grid.getChildAt(i).findViewById(R.id.txtViewPostName)).getText());
        }
    }
}
