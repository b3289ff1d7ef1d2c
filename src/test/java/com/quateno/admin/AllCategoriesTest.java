/*
 * Drives MainActivity under Robolectric against the store server that StoreTestRunner starts, and
 * checks what the home screen shows: the title, the stored template, the banner slides, the
 * category rows with their products, the category strip, the social links, paging on scroll and
 * retention across recreation. start() builds the activity and idles the main looper until the
 * first page is shown, so every test begins with 21 rows and Shoes second. rows() and banners()
 * read the views back as text for the assertions.
 */
package com.quateno.admin;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * StoreTestRunner has the HTTPS server listening before the first test, and loads org.apache.http
 * from httpclient.
 */
@RunWith(StoreTestRunner.class)
public class AllCategoriesTest {

    /**
     * The Shoes row as the vertical adapter formats it: the name, then one indented "title  price
     * / discounted" line per product.
     */
    private static final String SHOES = "Shoes\n    Runner Sneaker  59.00 / 49.00\n    Trail Boot  89.00 / 79.00";
    /**
     * Set by start(); the helpers read the current activity through it, which after recreate is
     * the new one.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void homeScreenShowsTemplateFeaturedProductsAndCategories() throws Exception {
        MainActivity activity = start();

        assertEquals("Demo Store", activity.getActionBar().getTitle().toString());
        // The downloaded template has been stored, so a later start can use it.
        assertTrue(new DatabaseHandler(activity).getStatisticsJson().contains("Summer Sale"));
        // Each slide reads as its description, then its image URL. The description joins heading
        // and subheading with a line break, and the image path is resolved against the store's
        // host. The template has ten slots, but only the two filled ones become slides.
        assertEquals(Arrays.asList(
                "Summer Sale\nShoes at half price https://demostore.shopbuilder.example/media/banners/summer.jpg",
                "New Arrivals\nBags for every day https://demostore.shopbuilder.example/media/banners/new.jpg"),
                banners());
        List<String> rows = rows();
        // Row 0 is the featured products, ahead of the categories; row 1 is Shoes, as start()
        // checked.
        assertEquals("Featured Products\n    Runner Sneaker  59.00 / 49.00\n    Canvas Tote  25.00 / 19.00", rows.get(0));
        // The fifth category has no products, so its row is only its name.
        assertEquals("Gift Cards", rows.get(5));
        // The strip holds the first page of 20 categories and no featured entry: the 21 rows minus
        // the featured one.
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.catListHeader)).getAdapter().getItemCount());
    }

    @Test
    public void storedTemplateIsUsedWithoutDownload() throws Exception {
        // slots 2 to 10 lack their keys
        new DatabaseHandler(RuntimeEnvironment.getApplication()).enterStatisticsJson("{\"objects\":[{"
                + "\"slider_image1\":\"/stored.jpg\",\"slider_heading1\":\"Stored\",\"slider_subheading1\":\"Kept\"}]}");

        // Only the stored slide appears, so the server's template was not shown.
        start();

        assertEquals(Arrays.asList("Stored\nKept https://demostore.shopbuilder.example/stored.jpg"), banners());
    }

    @Test
    public void emptyStoredTemplateStillShowsTheCategories() throws Exception {
        // An empty objects array must not stop the category rows; start() itself asserts that they
        // arrive.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).enterStatisticsJson("{\"objects\":[]}");

        start();
    }

    @Test
    public void socialButtonsOpenTheirPages() throws Exception {
        MainActivity activity = start();

        // Without the Facebook app installed, each button opens its web page.
        assertEquals("https://www.facebook.com/exampleshop", click(R.id.facebook));
        assertEquals("https://twitter.com/example_shop", click(R.id.twitter));
        assertEquals("http://instagram.com/_u/exampleshop", click(R.id.insta));
        // Once a Facebook app package is installed, the Facebook button switches to a link in the
        // app's own scheme.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://m.facebook.com/exampleshop", click(R.id.facebook));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageUntilTheLast() throws Exception {
        NestedScrollView scrollView = start().findViewById(R.id.nestedScrollView);

        // Scrolling by the content's full height reaches the bottom, which requests the next page.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        // while the page is pending a second scroll asks for it no second time
        scrollView.scrollTo(0, 0);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        // Salad Bowl is Kitchen's fifth product: only its own request brings it, not the page's four
        assertTrue(idleUntil(() -> rows().size() == 24 && rows().get(22).startsWith("Kitchen")
                && rows().get(22).contains("Salad Bowl"), 10000));

        // After the last page, whose next is null, a further scroll must add no rows; idling for a
        // second with a condition that never holds simply waits.
        scrollView.scrollTo(0, 0);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        idleUntil(() -> false, 1000);
        assertEquals(24, rows().size());
    }

    @Test
    public void recreatedScreenShowsTheRetainedLists() throws Exception {
        start();
        List<String> rows = rows();

        // recreate rebuilds the activity as a configuration change does; savedInstanceState is
        // then non-null, so MainActivity adds no second fragment.
        controller.recreate();
        // A short idle lets the new views lay out; the rows must match without waiting for a new
        // page.
        idleUntil(() -> false, 100);

        assertEquals(rows, rows());
        RecyclerView strip = controller.get().findViewById(R.id.catListHeader);
        // The strip is filled again too, with Shoes first.
        assertEquals("Shoes", ((TextView) strip.getChildAt(0)).getText().toString());
    }

    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 21 rows means the featured row plus a first page of 20 categories; Shoes in row 1 with
        // both products means the embedded products were attached.
        assertTrue(idleUntil(() -> rows().size() == 21 && rows().get(1).equals(SHOES), 10000));
        return controller.get();
    }

    private String click(int id) {
        controller.get().findViewById(id).performClick();
        // Each click must start an activity; getNextStartedActivity removes it from the queue, so
        // repeated clicks are read one at a time.
        return shadowOf(controller.get()).getNextStartedActivity().getDataString();
    }

    // the category rows of the vertical list as shown, after the banner slider
    private List<String> rows() {
        RecyclerView list = controller.get().findViewById(R.id.catList);
        List<String> rows = new ArrayList<>();
        // Child 0 is the slider, so the rows start at child 1.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private List<String> banners() {
        RecyclerView list = controller.get().findViewById(R.id.catList);
        // The slider's pager is looked up inside the first child of the vertical list.
        ViewPagerEx pager = list.getChildAt(0).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The pager's adapter wraps the real one; the inner adapter's count is the number of
        // slides.
        SliderAdapter slider = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < slider.getCount(); i++) {
            banners.add(slider.getSliderView(i).getDescription() + " " + slider.getSliderView(i).getUrl());
        }
        return banners;
    }

    // idles the main looper, where the requests' results arrive, until the condition holds or time is up
    private boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round runs 20 ms of main-looper time, then sleeps 5 ms of real time so the request
        // threads can progress.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Checked once more, so a condition met on the last round still returns true.
        return condition.getAsBoolean();
    }
}
