/*
 * Starts MainActivity as a smoke test of launch: the application instance exists, the view with id
 * df is a DrawerLayout, the RecyclerView with id fh gets more than one item, and the download
 * service binder becomes available.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void appStartsWithDrawerAndHomeListFromServer() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(ComicApplication.instance);
        assertTrue(activity.findViewById(R.id.df) instanceof DrawerLayout);
        // The lambda tolerates a missing view or adapter, so polling can begin before the list is
        // set up. More than one item is required, not just one.
        TestSupport.waitUntil("home list", () -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.fh);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        TestSupport.waitUntil("download service bound",
                () -> ComicApplication.instance.getDownloadBinder() != null);
    }
}
