/*
 * Builds a store home screen as a retained fragment: a horizontal strip of category cards, a
 * vertical list that opens with banner slides and featured products followed by categories with
 * their products, and buttons that open social pages in their apps or a browser. Data comes from
 * GetRequest calls that report back through the Callbacks methods, matched on the request URL.
 * processResponse parses or stores each body, and postexecute then updates adapters and starts the
 * next requests. The chain runs: first category page and template (skipped when DatabaseHandler
 * already holds it), then featured products, then category pages, then one product request per
 * category of each page. Reaching the bottom of the NestedScrollView asks for the next category
 * page, and retained fields let adapters be reattached after a configuration change.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.BannerObject;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategories extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener , Callbacks {

    /**
     * Query for the first category page, ten categories with up to four products each; postexecute
     * recognises the first page by comparing the full URL with it.
     */
    public final String url_next_f_cat_first = "?format=json&limit=10&offset=0&a=true&prs_limit=4&fields=t|prs|f|o|pc|i|p|dp";
    /**
     * Static, so one value is shared by every instance; within this class it is assigned only in
     * onCreate, and the featured branch and the scroll listener append it to url_f_cat_prods.
     */
    public static String url_next_f_cat = "?format=json&limit=5&offset=0&a=true&attrs=1&fields=t|prs|f|o|pc|i|p|dp";
    private NestedScrollView nestedScrollView;
    /**
     * Banner slides keyed by display text; insertion order keeps slots in their 1 to 10 order.
     */
    LinkedHashMap<String, BannerObject> bannerObjects = new LinkedHashMap<>();

    private int mColumnCount = 1;
    DatabaseHandler databaseHandler;
    private RecyclerView catListHeader;
    ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private SliderLayout mDemoSlider;
    /**
     * Rows of the vertical list; the featured row goes in at index 0 and each category page is
     * appended.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductses = new ArrayList<>();
    private ArrayList<ProductDetail> productsArrayList;
    private LinearLayoutManager layoutManagerHorizontal;
    private String url_featured_prod = "https://api.shopbuilder.example/demostore/api/v4/product/?format=json&limit=5&f=true&fields=t|i|cats|attrs_v|p|dp|di|f";
    /**
     * Category endpoint; a URL containing it marks a category page, which product and featured
     * URLs do not.
     */
    private String url_f_cat_prods = "https://api.shopbuilder.example/demostore/api/v4/category/";
    String featuredCatQuery;
    private String responseString;
    private int previousTotal = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private boolean featuredCalled;
    private boolean request_in_progress;
    private String url_next_f_cat_requested;
    /**
     * Accumulated rows behind the horizontal header strip.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductsesHorizontal = new ArrayList<>();
    private ArrayList<CategoryWithProducts> categoryWithProductHorizontal;
    /**
     * Categories of the latest page; startProdRequests sends one product request for each.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductNextPage;
    private ArrayList<Categories> categories;
    /**
     * Ends with cats__in=, so an appended category id selects that category and processResponse
     * reads the id back from after the marker.
     */
    private String uri_products = "https://api.shopbuilder.example/demostore/api/v4/product/?format=json&limit=10&grouped=true&fields=i|t|cats|bp|p|dp|di|sd|d&cats__in=";
    private CatListRecyclerViewAdapterHorizontal catListRecyclerViewAdapterHorizontal;
    private CatListRecyclerViewAdapter catListRecyclerViewAdapter;

    public AllCategories() {
    }

    public static AllCategories newInstance() {
        return new AllCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
        }
        // Restarts paging at the first page whenever the fragment is created, since the static
        // value outlives any instance.
        url_next_f_cat = url_next_f_cat_first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        ((Interfaces.changeTitle) getActivity()).setTitle(Parser.toTitleCase(getResources().getString(R.string.app_name)), 0, 0);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.catList);
        progressBar = view.findViewById(R.id.progressBar);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The outer NestedScrollView scrolls the whole page, which is why paging watches that view
        // rather than this list.
        recyclerView.setNestedScrollingEnabled(false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        databaseHandler = new DatabaseHandler(getActivity());
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        IconTextView fb = view.findViewById(R.id.facebook);
        IconTextView twitter = view.findViewById(R.id.twitter);
        IconTextView insta = view.findViewById(R.id.insta);

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebook("https://www.facebook.com/exampleshop");
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                try {
                    // get the Twitter app if possible
                    getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_shop"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    // no Twitter app, revert to browser
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_shop"));
                }
                getActivity().startActivity(intent);
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://instagram.com/_u/exampleshop");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                // Limiting the intent to the Instagram app makes startActivity throw
                // ActivityNotFoundException when it is absent, and the catch then shows the
                // profile in a browser.
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/exampleshop")));
                }
            }
        });
        Utils.log("FRAGMENT BACKSTACK", "On oncreate");
        // Keeps this instance, with its lists and adapters, across configuration changes; the
        // restore block below relies on that.
        setRetainInstance(true);

        catListHeader = view.findViewById(R.id.catListHeader);
        layoutManagerHorizontal
                = new LinearLayoutManager(getActivity());
        layoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        catListHeader.setLayoutManager(layoutManagerHorizontal);
        // After a configuration change the retained adapters and the paging listener go to the
        // new views.
        if (savedInstanceState != null) {
            recyclerView.setAdapter(catListRecyclerViewAdapter);
            catListHeader.setAdapter(catListRecyclerViewAdapterHorizontal);
            setScrollListener(recyclerView, layoutManager);
        }

        return view;
    }

    public void startFacebook(String uri) {
        Uri facebookUrl;
        try {
            int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                uri = uri.toLowerCase().replace("www.", "m.");
                if (!uri.startsWith("https")) {
                    uri = "https://" + uri;
                }
                facebookUrl = Uri.parse("fb://facewebmodal/f?href=" + uri);
            } else {
                facebookUrl = Uri.parse("fb://page" + uri.substring(uri.lastIndexOf("/")));
            }
            Utils.log("", "startFacebook: uri = " + facebookUrl.toString());
            startActivity(new Intent(Intent.ACTION_VIEW, facebookUrl));
        } catch (Throwable e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any non-null saved state makes onActivityCreated skip the initial requests and
        // onCreateView reattach the retained adapters; the FeaturedCalled key itself is not read
        // here.
        outState.putBoolean("FeaturedCalled", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh start loads data; a restored fragment keeps its retained lists.
        if (savedInstanceState == null) {
            createReqForFeaturedCatHeader();
            // A stored template skips fetching it and goes straight to featured products;
            // otherwise the template comes first and postexecute requests featured products once
            // it is stored.
            if (databaseHandler.getStatisticsJson() != null && !databaseHandler.getStatisticsJson().isEmpty()) {
                new GetRequest(this, url_featured_prod,
                        getActivity());
            } else {
                new GetRequest(this, "https://demostore.shopbuilder.example/demostore/api/data/customtemplate/?format=json&limit=10",
                        getActivity());
            }

        }
    }

    private void createReqForFeaturedCatHeader() {
        featuredCatQuery = "?format=json&limit=50&offset=0&a=true&attrs=1&prs_limit=4&fields=t|prs|f|o|pc|i|p|dp";
        new GetRequest(this, url_f_cat_prods + url_next_f_cat_first, getActivity());
    }

    private void setScrollListener(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scrolled content. Example: content 3000 px tall in a 1800
                // px viewport gives diff 1200, so scrolling from 1150 to 1210 requests the next
                // page.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                if (view != null) {
                    // diff is content height minus viewport height; the next page loads once the
                    // new scroll offset reaches it while moving down (new offset above old). The
                    // text "null" means no further page, and a page already asked for is not
                    // asked for again.
                    int diff = (view.getMeasuredHeight() - nestedScrollView.getMeasuredHeight());
                    // scrolling down and the bottom has been reached: load the next page
                    if (scrollY >= diff && scrollY > oldScrollY
                            && url_next_f_cat != null && !url_next_f_cat.equalsIgnoreCase("null"
                    )
                            && !url_next_f_cat.equals(url_next_f_cat_requested)) {
                        // Recording the URL before sending stops the many following scroll events
                        // from requesting the same page again.
                        url_next_f_cat_requested = url_next_f_cat;
                        new GetRequest(AllCategories.this, url_f_cat_prods + url_next_f_cat, getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void postexecute(String url, int responseCode) {
        // Reads what processResponse stored for the same URL, so it relies on that call having run
        // first. Each completion hides the bar, even while other requests are pending.
        progressBar.setVisibility(View.GONE);
        request_in_progress = false;
        // A successful first page gets a new horizontal adapter over the accumulated strip rows;
        // the branches below still run for it, as this check stands apart from them.
        if (url.equalsIgnoreCase(url_f_cat_prods + url_next_f_cat_first) && responseCode == 200) {
            catListRecyclerViewAdapterHorizontal = new CatListRecyclerViewAdapterHorizontal(categoryWithProductsesHorizontal,
                    getActivity());
            catListHeader.setAdapter(catListRecyclerViewAdapterHorizontal);
        }
        progressBar.setVisibility(View.GONE);

        if (url.equalsIgnoreCase(url_featured_prod) && responseCode == 200) {

            Categories categ = new Categories();
            categ.setname("Featured Products");
            categ.setCid("featured");
            // The featured row is built from the products processResponse parsed and placed first.
            categoryWithProductses.add(0,
                    new CategoryWithProducts(categ,
                            productsArrayList));

            // Building the banners also creates the vertical adapter that the category-page branch
            // later notifies.
            prepareData(databaseHandler.getStatisticsJson());
            // Marking the page as requested keeps the scroll listener from asking for it again.
            url_next_f_cat_requested = url_next_f_cat;
            new GetRequest(this, url_f_cat_prods + url_next_f_cat,
                    getActivity());

        } else if (url.contains(url_f_cat_prods)) {
            // The first page arrives before the featured branch has created the vertical adapter.
            if (catListRecyclerViewAdapter != null)
                catListRecyclerViewAdapter.notifyDataSetChanged();
            // This branch runs for every category page whatever its response code, re-registers
            // the scroll listener and requests products for each category of that page.
            setScrollListener(recyclerView, layoutManager);
            startProdRequests();


            // Needs the horizontal adapter, which the first-page check above creates.
            catListRecyclerViewAdapterHorizontal.notifyDataSetChanged();

        } else if (url.equalsIgnoreCase("https://demostore.shopbuilder.example/demostore/api/data/customtemplate/?format=json&limit=10"
        )) {
            // The template has now been stored by processResponse, so featured products come next.
            new GetRequest(this, url_featured_prod,
                    getActivity());

        } else if (url.contains(uri_products) && catListRecyclerViewAdapter != null) {
            // setProdInCategory replaced one row's products; redrawing the list shows them.
            catListRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each URL ends with the category id so its response can be matched back to the row; an empty
     * page sends nothing.
     */
    private void startProdRequests() {
        for (int i = 0; i < categoryWithProductNextPage.size(); i++) {
            new GetRequest(this, uri_products + categoryWithProductNextPage.get(i).get_cId(), getActivity());
        }

    }

    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Only 200 and 201 bodies are read; other codes leave every field unchanged, and an
        // IOException while reading is printed and skipped.
        if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
            try {
                if (url.equalsIgnoreCase("https://demostore.shopbuilder.example/demostore/api/data/customtemplate/?format=json&limit=10"
                )) {
                    String result = Utils.convertInputStreamToString(response.getEntity().getContent());
                    DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
                    // Stored so onActivityCreated can skip this request on later starts.
                    databaseHandler.enterStatisticsJson(result);
                } else if (url.equalsIgnoreCase(url_featured_prod)) {
                    productsArrayList = Parser.add_product_search(response, getActivity(), "");
                } else if (url.contains(url_f_cat_prods)) {
                    // The page is parsed once for the vertical list and again for the horizontal
                    // strip, each result appended to its own accumulated list.
                    categoryWithProductNextPage = Parser.add_category(response, getActivity());
                    categoryWithProductses.addAll(categoryWithProductNextPage);
                    categoryWithProductHorizontal = Parser.add_category(response, getActivity());
                    categoryWithProductsesHorizontal.addAll(categoryWithProductHorizontal);
                } else if (url.contains(uri_products)) {
                    ArrayList<ProductDetail> productDetails = Parser.add_product_search(response,
                            getActivity(), "");
                    // The id is the text after cats__in=, 9 characters long; a URL ending in
                    // cats__in=42 gives id 42.
                    setProdInCategory(url.substring(url.indexOf("cats__in=") + 9), productDetails);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the products of the first row whose id matches ignoring case; an unknown id changes
     * nothing.
     */
    private void setProdInCategory(String categoryId, ArrayList<ProductDetail> productDetails) {
        for (int i = 0; i < categoryWithProductses.size(); i++) {
            if (categoryWithProductses.get(i).get_cId().equalsIgnoreCase(categoryId)) {
                categoryWithProductses.get(i).set_cListProd(productDetails);
                break;
            }

        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost request) {
        // Returns null; this fragment issues only GetRequest calls.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView base) {
    }

    /**
     * Builds the banner map from the stored template JSON and creates the vertical adapter over
     * the rows and banners. A malformed string or a missing objects array throws JSONException,
     * which is printed and leaves the adapter unset.
     */
    private void prepareData(String response) {
        try {
            JSONObject rootresponse = new JSONObject(response);
            JSONArray objects = rootresponse.getJSONArray("objects");
            // Only the first template object is read; an empty "objects" array gives no banners.
            JSONObject jsonObject = objects.length() > 0 ? objects.getJSONObject(0) : new JSONObject();
            bannerObjects = new LinkedHashMap<>();
            // Slider slots run from 1 to 10; the text "null" or a missing slider_image key marks an
            // empty slot.
            for (int i = 1; i < 11; i++) {

                if (!jsonObject.optString("slider_image" + i, "null").equalsIgnoreCase("null")) {
                    BannerObject bannerObject = new BannerObject();
                    bannerObject.setLink(jsonObject.optString("slider_link" + i));
                    // Relative image paths get the site host put in front; absolute ones are kept
                    // as given.
                    if (!jsonObject.optString("slider_image" + i).startsWith("http"))
                        bannerObject.setImage("https://demostore.shopbuilder.example" + jsonObject.optString("slider_image" + i));
                    else
                        bannerObject.setImage(jsonObject.optString("slider_image" + i));
                    // The key joins heading, a line break, subheading, then n and the slot number,
                    // so slots with equal text stay separate; heading Sale, subheading Today in
                    // slot 3 gives Sale, line break, Todayn3. Joining the Spanned results with
                    // strings keeps only their text.
                    bannerObjects.put(Html.fromHtml("<big>" + jsonObject.optString("slider_heading" + i) + "</big>") + "\n"
                                    + Html.fromHtml("<small>" + jsonObject.optString("slider_subheading" + i) + "</small>") + "n" + i,
                            bannerObject);
                }
            }

            // A new adapter on each run makes the list show the current rows and banners.
            catListRecyclerViewAdapter = new CatListRecyclerViewAdapter(categoryWithProductses, bannerObjects, getActivity());


            recyclerView.setAdapter(catListRecyclerViewAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Abstract scroll listener that calls onScrolledToEnd whenever a scroll event finds the list
     * unable to move further down. It fires on every such event, so an implementation must ignore
     * repeats itself.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

        private LinearLayoutManager llm;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager llm) {
            this.llm = llm;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // cannot scroll further down: the end of the list is reached
            if (!recyclerView.canScrollVertically(1)) {
                // canScrollVertically(1) is also false when the content fits without scrolling, so
                // a short list reports its end on any scroll event.
                onScrolledToEnd();
            }
        }

        public abstract void onScrolledToEnd();
    }
}
