/*
 * Runs the splash against the local server and follows it to the home screen. It checks that the
 * splash starts MainActivity and finishes. On the home layout it expects one slider pager with
 * three pages and three banner images in order. It also checks that the fetched pages are saved to
 * the local database along with its version.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ColdStartTest extends ShopTest {

    @Test
    public void coldStartReachesHomeWithTheSiteSliderAndBanners() throws Exception {
        // The page is added before the splash runs, so it is among the pages saved. Its returned
        // id is used afterwards to read the title back.
        int shelf = server.addPage(0, "2102", "Test shelf");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        Intent home = nextStarted();
        System.out.println("Cold start reached " + home.getComponent().getShortClassName());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's own intent is reused so MainActivity receives whatever extras the splash
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        List<ViewPager> pagers = new ArrayList<>();
        List<ImageView> banners = new ArrayList<>();
        collect(main.findViewById(R.id.home_layout), pagers, banners);
        assertEquals(1, pagers.size());
        // The pager's adapter must hold three slides.
        assertEquals(3, pagers.get(0).getAdapter().getCount());
        List<String> bannerTitles = new ArrayList<>();
        for (ImageView banner : banners)
            bannerTitles.add(String.valueOf(banner.getContentDescription()));
        // Banners are told apart by their content descriptions, in layout order.
        assertEquals(List.of("Mobile accessories", "Home appliances", "Wireless earbuds"), bannerTitles);

        DBHelper db = ((AppStarter) app).appDB;
        // Info slot 13 becomes "true" once the pages are saved. The saving happens off the test
        // thread, hence the wait.
        waitFor("the pages to be saved", () -> "true".equals(db.getInfoData(13)));
        // Slot 21 stores the database version as text.
        assertEquals(String.valueOf(db.getVersion()), db.getInfoData(21));
        assertEquals("Test shelf", db.getPageTile(String.valueOf(shelf)));
    }

    /**
     * Walks the view tree depth first. A ViewPager is recorded without descending into it, so
     * images inside the slider are never counted. An ImageView counts as a banner only when its
     * parent is a LinearLayout, and other groups are searched child by child, so list order
     * follows layout order.
     */
    private static void collect(View view, List<ViewPager> pagers, List<ImageView> banners) {
        if (view instanceof ViewPager) {
            pagers.add((ViewPager) view);
        } else if (view instanceof ImageView && view.getParent() instanceof LinearLayout) {
            banners.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), pagers, banners);
        }
    }
}
