/*
 * Checks the home screen that the splash opens, the shelf list built from the pages saved during
 * start-up, and the views that use the app's asset fonts. Most tests start from home(), which runs
 * the splash against the test server and then builds MainActivity from the intent the splash
 * started, so the home gets whatever extras the splash put in it. Each click is checked through
 * the next started intent, comparing its screen class and extras. The strike test draws a view
 * into a bitmap and reads one pixel, so it needs native graphics.
 */
package com.torsarel.janebi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HomeTest extends JourneyTest {

    /**
     * Builds the home from the splash's own intent rather than a bare one; the second test shows
     * that a home built without extras has no items.
     */
    private MainActivity home() throws Exception {
        splash(new Intent(Intent.ACTION_MAIN));
        Intent home = nextStarted();
        assertScreen(MainActivity.class, home);
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    @Test
    public void homeShowsTheSliderAndBannersWhoseLinksOpenTheirScreens() throws Exception {
        MainActivity main = home();
        ViewGroup homeLayout = main.findViewById(R.id.home_layout);
        // Home items in order: the slider, then the banners (two "banner-2" in a row, one "banner-1").
        assertEquals(3, homeLayout.getChildCount());
        // The slider's ViewPager is the first child of the first home item, which is a
        // RelativeLayout.
        ViewPager slider = (ViewPager) ((RelativeLayout) homeLayout.getChildAt(0)).getChildAt(0);
        assertEquals(3, slider.getAdapter().getCount());
        // The second item holds two banners side by side and the third holds one, so the three
        // content descriptions are read in screen order.
        ViewGroup pair = (ViewGroup) homeLayout.getChildAt(1), single = (ViewGroup) homeLayout.getChildAt(2);
        assertEquals(List.of("Mobile accessories", "Home appliances", "Wireless earbuds"), List.of(pair.getChildAt(0).getContentDescription(),
                pair.getChildAt(1).getContentDescription(), single.getChildAt(0).getContentDescription()));

        // The pager adds its slide views only after a layout pass, so the test waits for the first
        // child before clicking its image.
        waitFor("the first slide", () -> slider.getChildCount() > 0);
        slider.getChildAt(0).findViewById(R.id.image).performClick();
        Intent category = nextStarted();
        assertScreen(CategoryProducts.class, category);
        assertEquals("11", category.getStringExtra("pageId"));
        assertEquals("New cases", category.getStringExtra("pageTitle"));

        // The lone banner links to a product, so it opens ProductPage with that product's id
        // instead of a category.
        single.getChildAt(0).performClick();
        Intent product = nextStarted();
        assertScreen(ProductPage.class, product);
        assertEquals("104", product.getStringExtra("uniqueId"));

        // A slide's picture only ever makes the slider taller: a tall one, then a short one.
        ArrayList<SliderImageItem> pictures = new ArrayList<>();
        for (String name : new String[]{"banners/1.png", "banners/3.png"}) {
            pictures.add(new SliderImageItem());
            pictures.get(pictures.size() - 1).setImageUrl(name);
        }
        // A second adapter on the same pager, fed two pictures from the static folder, so each
        // slide's effect on the slider height shows on its own; its height callback does nothing.
        SlidingImageAdapter sizes = new SlidingImageAdapter(main, pictures, app.getString(R.string.site_static_folder), 0, false, (height, first) -> { });
        // The tall slide's expected height is the screen width scaled by 240/360; a
        // 1080-pixel-wide screen gives 1080 * 240 / 360 = 720, with integer division rounding
        // down.
        int tall = GC.screenWidth * 240 / 360;
        sizes.instantiateItem(slider, 0);
        waitFor("the tall picture", () -> slider.getHeight() == tall);
        // The short picture gives no height change to wait for, so the test waits for its drawable
        // to be set instead.
        ImageView shortPicture = ((View) sizes.instantiateItem(slider, 1)).findViewById(R.id.image);
        waitFor("the short picture", () -> shortPicture.getDrawable() != null);
        // Once the short picture is in, the slider keeps the tall height instead of shrinking to
        // fit it.
        assertEquals(tall, slider.getLayoutParams().height);
    }

    @Test
    public void homeWithoutExtrasKeepsTheAppRunningAndOpensTheBasket() throws Exception {
        // runningInstances is a private static count; reflection sets it back to 0 so that homes
        // left over from earlier tests don't count as running.
        Field instances = MainActivity.class.getDeclaredField("runningInstances");
        instances.setAccessible(true);
        instances.setInt(null, 0);
        GC.basketCount = 3;
        AppStarter starter = (AppStarter) app;

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Built without splash extras, the home shows no items but still marks the app as running.
        assertEquals(0, ((ViewGroup) first.get().findViewById(R.id.home_layout)).getChildCount());
        assertTrue(starter.getAppStatus());
        shadowOf(first.get()).clickMenuItem(R.id.basketAction);
        assertScreen(BasketManage.class, nextStarted());

        // A CLEAR_TOP start creates the new home before the old one goes.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the older home while the newer one lives must leave the app status on; only
        // destroying the last one turns it off.
        first.destroy();
        assertTrue(starter.getAppStatus());
        second.destroy();
        assertFalse(starter.getAppStatus());
    }

    @Test
    public void categoryListShowsTheSavedPagesUnderTheirParents() throws Exception {
        home();
        // The shelf list is built from the saved pages, so it is opened only after the start-up
        // download has stored them.
        waitFor("the pages to be saved", () -> GC.pagesSaved);
        // Parent id "0" asks for the top level, and its title labels the rows that have no other
        // parent shelf, such as "About us".
        Intent open = new Intent(app, CategoryList.class).putExtra("parentId", "0").putExtra("parentMenuTitle", "All shelves");
        CategoryList screen = Robolectric.buildActivity(CategoryList.class, open).setup().get();
        StickyListHeadersListView list = screen.findViewById(R.id.category_list);
        StickyListHeadersAdapter adapter = list.getAdapter();

        // Each row is recorded as "header: text", with the header view taken for the same
        // position, so the expected list checks both grouping and order.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String row = ((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString();
            rows.add(((TextView) adapter.getHeaderView(i, null, list).findViewById(R.id.text)).getText() + ": " + row);
        }
        assertEquals(List.of("Accessories: Cases", "Accessories: Chargers", "Accessories: Headphones", "Accessories: Galaxy A50 accessories",
                "Home appliances: Kitchen", "Home appliances: Cleaning", "All shelves: About us", "All shelves: Shopping guide"), rows);

        // Position 4 is the fifth row, "Home appliances: Kitchen". It is clicked on the wrapped
        // ListView, with position and id both 4.
        list.getWrappedList().performItemClick(null, 4, 4);
        Intent category = nextStarted();
        assertScreen(CategoryProducts.class, category);
        assertEquals("21", category.getStringExtra("pageId"));
        assertEquals("Kitchen", category.getStringExtra("pageTitle"));
        assertEquals("yes", category.getStringExtra("isCategory"));
    }

    /**
     * Measures "Wide text" at text size 40 in the given typeface. Different fonts give different
     * widths, so the width shows which font a view uses.
     */
    private float width(Typeface font) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(40);
        return paint.measureText("Wide text");
    }

    private float width(TextView view) {
        return width(view.getTypeface());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typefacedViewsUseTheAssetFontsAndDrawTheStrike() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        float regular = width(Typeface.createFromAsset(app.getAssets(), "fonts/" + app.getString(R.string.fontName1)));
        float bold = width(Typeface.createFromAsset(app.getAssets(), "fonts/" + app.getString(R.string.fontName2)));
        // The two asset fonts must differ by at least 0.5 in width, or the equality checks below
        // could not tell them apart.
        assertNotEquals(regular, bold, 0.5f);
        // The app bar title layout uses the second (bold) font, while TypefacedTextView and
        // TypefacedButton default to the first.
        assertEquals(bold, width((TextView) View.inflate(screen, R.layout.appbar_title, null)), 0.01f);
        assertEquals(regular, width(new TypefacedTextView(screen)), 0.01f);
        assertEquals(regular, width(new TypefacedButton(screen, null)), 0.01f);

        // customStrike is passed through a built attribute set, in the same form inflation from
        // XML would pass it.
        TypefacedTextView struck = new TypefacedTextView(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.customStrike, "true").build());
        TypefacedTextView plain = new TypefacedTextView(screen);
        // The alpha byte is forced to 0xff before comparing, so only the strike's colour is
        // checked and not its coverage at that pixel.
        assertEquals(Color.rgb(0xfc, 0x02, 0x02), middlePixel(struck) | 0xff000000);
        // Without the attribute nothing is drawn there, so the pixel keeps the new bitmap's
        // transparent value.
        assertEquals(Color.TRANSPARENT, middlePixel(plain));
    }

    /** The middle of the strike, from (190, 10) to (25, 50) on a 200 x 60 view. */
    private static int middlePixel(View view) {
        // A view that was never attached has zero size, so it is laid out to 200 x 60 first. The
        // strike's midpoint is ((190 + 25) / 2, (10 + 50) / 2) = (107.5, 30), read at (107, 30).
        view.layout(0, 0, 200, 60);
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(107, 30);
    }
}
