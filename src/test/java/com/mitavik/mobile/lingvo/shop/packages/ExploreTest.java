package com.mitavik.mobile.lingvo.shop.packages;

import android.app.Activity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
    static void dump(String tag, Activity a) throws Exception {
        System.out.println("=== " + tag + ": " + a.getClass().getSimpleName() + " " + AppStart.texts(a.getWindow().getDecorView()));
        AppStart.savePicture(a, new File("target/" + tag + ".png"));
    }

    @Test
    public void explore() throws Exception {
        Activity main = StartTest.mainScreen();
        dump("main", main);
        NavigationView nav = main.findViewById(R.id.navigation);
        MenuItem item = nav.getMenu().findItem(R.id.allDictionaries);
        nav.getMenu().performIdentifierAction(R.id.allDictionaries, 0);
        Activity packages = AppStart.settle(main, null);
        Thread.sleep(2000);
        packages = AppStart.settle(packages, null);
        dump("packages", packages);
    }
}
