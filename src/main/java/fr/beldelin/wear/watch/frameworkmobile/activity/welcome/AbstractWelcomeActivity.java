/*
 * Runs a first-launch welcome pager whose pages come from a subclass's getSlides(), each entry
 * being a slide id that indexes shared resource arrays for titles, descriptions, images,
 * backgrounds and dot colours. onCreate checks Play Services, subscribes to messaging and logs
 * analytics, then wires the pager, dots and Next button. The weather and settings slides lock
 * swiping until a location or storage permission step is done. That step is reached through the
 * Next button, a blocked swipe, or the permission result callback, all of which set shared flags
 * and unlock the pager. After the last slide, the first-launch flag is cleared and the
 * configuration activity opens.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.MyFirebaseAnalytics;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseMessagingService;

import java.util.Arrays;

/**
 * Implements the pager's listener so that a swipe refused by canSwipe(false) comes back here as a
 * permission check.
 */
public abstract class AbstractWelcomeActivity extends AppCompatActivity implements IntroViewPager.OnNextPageRequestedListener {

    private static final String TAG = "AbstractWelcomeActivity";

    /**
     * Slide ids index every welcome resource array, so each must stay below those arrays' lengths;
     * the display order is set by getSlides, not by these values.
     */
    public static final int WELCOME_SLIDE_LOGO = 0;
    public static final int WELCOME_SLIDE_WEAR1 = 2;
    public static final int WELCOME_SLIDE_WEAR2 = 1;
    public static final int WELCOME_SLIDE_WEATHER = 3;
    public static final int WELCOME_SLIDE_SETTINGS = 4;
    public static final int WELCOME_SLIDE_PREMIUM = 5;
    public static final int WELCOME_SLIDE_DONE = 6;

    /**
     * Request codes that onRequestPermissionsResult switches on; any other code is ignored there.
     */
    private static final int REQUEST_ID_WEATHER_PERMISSION = 100;
    private static final int REQUEST_ID_SETTINGS_PERMISSIONS = 101;

    private IntroViewPager viewPager;
    private LinearLayout dotsLayout;

    /**
     * Slide ids in display order, loaded once in onCreate; pager position p shows slide
     * mSlidesToDisplay[p].
     */
    private int[] mSlidesToDisplay;

    /**
     * Becomes true once the weather slide's permission step is finished, whether or not it was
     * granted; while false, Next on that slide asks for permission instead of advancing.
     */
    private boolean mPermissionWeather = false;
    private boolean mPermissionSettings = false;

    private Button btnNext;

    MyFirebaseAnalytics mAnalytics;

    /**
     * Must return at least one valid slide id, because addBottomDots(0) reads element 0 and the
     * page count is this array's length.
     */
    protected abstract int[] getSlides();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure Google Play Services are available
        try {
            // Asks Play Services to make itself available when the check fails; any exception is
            // only logged, so the welcome flow still opens.
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int code = api.isGooglePlayServicesAvailable(this);
            if ( code != ConnectionResult.SUCCESS ) {
                api.makeGooglePlayServicesAvailable(this);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "onCreate: Google Play Services Available exception", e);
        }

        // Subscribes to the messaging topic on every creation of this activity.
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);
        mAnalytics = new MyFirebaseAnalytics(this);
        mAnalytics.logEvent("welcome", "open");

        // Making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the content lay out under the status bar, which changeStatusBarColor then makes
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        // Must be loaded before addBottomDots and the adapter, since both index this array.
        mSlidesToDisplay = getSlides();

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnNext = findViewById(R.id.btn_next);

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        // Page changes update the dots, the swipe lock and the button text, and blocked swipes
        // call onRequestedNextPageBlocked.
        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setOnNextPageRequestedListener(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched


                int current = viewPager.getCurrentItem() + 1;


                // current is the next page's position, so current-1 is the page on screen. For
                // example, on the third of seven slides current is 3 and the id read is
                // mSlidesToDisplay[2]. When current equals the slide count, the last page is
                // showing and Next finishes.
                if (current < mSlidesToDisplay.length) {
                    int indexSlide = mSlidesToDisplay[current-1];
                    // On a permission slide whose step is not done, Next stays on the page and
                    // starts the check; a later press of Next moves on once the flag is set.
                    if (indexSlide == WELCOME_SLIDE_WEATHER && !mPermissionWeather) {
                        // Request location permission
                        checkWeatherPermission();
                    }
                    else if (indexSlide == WELCOME_SLIDE_SETTINGS && !mPermissionSettings) {
                        // Request storage permission
                        checkSettingsPermission();
                    }
                    else {
                        // move to next screen
                        viewPager.setCurrentItem(current);
                    }
                } else {
                    // Next on the last page logs completion and leaves the welcome flow.
                    mAnalytics.logEvent("welcome", "finish");
                    launchHomeScreen();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Make sure Google Play Services are available
        try {
            // Repeats the Play Services check each time the activity comes back to the foreground.
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int code = api.isGooglePlayServicesAvailable(this);
            if (code != ConnectionResult.SUCCESS) {
                api.makeGooglePlayServicesAvailable(this);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onResume: Google Play Services Available exception", e);
        }
    }

    /**
     * When location is already granted, this finishes the weather step at once by setting the
     * flag, unlocking swiping and updating the weather. Otherwise the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void checkWeatherPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ID_WEATHER_PERMISSION);
        }
        else {
            mPermissionWeather = true;
            viewPager.canSwipe(true);
            Logger.d(TAG, "checkWeatherPermission: location already granted, update weather now");
            WeatherSequence.updateNow();
        }
    }

    /**
     * Follows the same pattern for storage on the settings slide, without a weather update.
     */
    private void checkSettingsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_ID_SETTINGS_PERMISSIONS);
        }
        else {
            mPermissionSettings = true;
            viewPager.canSwipe(true);
        }
    }

    /**
     * Each case finishes its step on a grant, an empty result, or a refusal the system won't
     * explain again. A refusal that still allows a rationale leaves the flag false and shows an
     * explanation, so the next Next or blocked swipe asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ID_WEATHER_PERMISSION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionWeather = true;
                    viewPager.canSwipe(true);

                    // Update weather now...
                    Logger.d(TAG, "onRequestPermissionsResult: location granted, update weather now");
                    WeatherSequence.updateNow();
                }
                else {
                    // The rationale check looks only at the first requested permission.
                    if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        // Show a dialog explaining permission
                        PermissionHelper.displayInfoToUser(this, Arrays.asList(permissions));
                    }
                    else {
                        // A refusal without rationale still unlocks the slide, so the user can
                        // continue with no weather update.
                        Logger.d(TAG, "onRequestPermissionsResult: location not granted, no update weather...");
                        mPermissionWeather = true;
                        viewPager.canSwipe(true);
                    }
                }
                return;
            }
            case REQUEST_ID_SETTINGS_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionSettings = true;
                    viewPager.canSwipe(true);

                }
                else {
                    if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        // Show a dialog explaining permission
                        PermissionHelper.displayInfoToUser(this, Arrays.asList(permissions));
                    }
                    else {
                        mPermissionSettings = true;
                        viewPager.canSwipe(true);
                    }
                }
                return;
            }
        }
    }


    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Locks swiping on the weather and settings slides and unlocks it on every other slide.
        // Revisiting a finished permission slide locks it again, and a blocked swipe then reruns
        // the check, which unlocks the slide at once if the permission is held.
        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            int indexSlide = mSlidesToDisplay[position];
            if ( indexSlide == WELCOME_SLIDE_WEATHER ) {
                viewPager.canSwipe(false);
            }
            else if ( indexSlide == WELCOME_SLIDE_SETTINGS ) {
                viewPager.canSwipe(false);
            }
            else {
                viewPager.canSwipe(true);
            }

            // changing the next button text 'next' / 'start'
            if (position == mSlidesToDisplay.length - 1) {
                // last page. make button text to start
                btnNext.setText(getString(R.string.start));
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds the dot row with one bullet per slide, coloured from the current slide id's entry
     * in the active and inactive arrays. For example, at position 2 showing slide id 3, dot 2 uses
     * colorsActive[3] and the rest use colorsInactive[3].
     */
    private void addBottomDots(int currentPage) {

        TextView[] dots = new TextView[mSlidesToDisplay.length];
        // Dot colors depend on the current slide
        int indexSlide = mSlidesToDisplay[currentPage];

        int[] colorsActive = getResources().getIntArray(R.array.welcome_array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.welcome_array_dot_inactive);
        // Clears the earlier dots so the row never grows past the slide count.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(i == currentPage ? colorsActive[indexSlide] : colorsInactive[indexSlide]);
            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Clears the first-launch flag, opens the configuration activity, then finishes so that Back
     * does not return to the welcome pages.
     */
    private void launchHomeScreen() {
        WelcomeSession session = new WelcomeSession(getApplicationContext());
        session.setFirstTimeLaunch(false);
        startActivity(new Intent(AbstractWelcomeActivity.this, AbstractMobileApplication.getInstance().getConfigClass()));
        finish();
    }

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // A transparent status bar needs the system-bar-background flag; releases before this
        // level skip the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {


        /**
         * Builds a new page for each position. Every resource array is indexed by slide id rather
         * than by position, so getSlides alone can reorder or drop slides.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String[] titlePager = getResources().getStringArray(R.array.welcome_title_pager);
            String[] descPager = getResources().getStringArray(R.array.welcome_desc_pager);

            int indexSlide = mSlidesToDisplay[position];

            View view = layoutInflater.inflate(R.layout.welcome_slide, container, false);
            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.desc);
            ImageView preview = view.findViewById(R.id.preview);
            ImageView imgSlide = view.findViewById(R.id.image);

            // Add appName.
            if ( indexSlide == WELCOME_SLIDE_LOGO ) {
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.appName, typedValue, true);
                String appName = typedValue.string.toString();
                title.setText(String.format(titlePager[indexSlide], appName));
            }
            else {
                title.setText(titlePager[indexSlide]);
            }

            // The preview image is visible only on the logo and premium slides.
            if (indexSlide == WELCOME_SLIDE_LOGO || indexSlide == WELCOME_SLIDE_PREMIUM ) {
                preview.setVisibility(View.VISIBLE);
            }
            else {
                preview.setVisibility(View.GONE);
            }

            // Background color of the slide
            view.setBackgroundColor(getResources().getIntArray(R.array.welcome_array_background)[indexSlide]);

            TypedArray ta = getResources().obtainTypedArray(R.array.welcome_array_images);
            // Each entry in welcome_array_images must be a bitmap drawable, or this cast throws;
            // the typed array is recycled right after the read.
            BitmapDrawable image = (BitmapDrawable) ta.getDrawable(indexSlide);
            ta.recycle();
            imgSlide.setImageDrawable(image);

            desc.setText(descPager[indexSlide]);

            // The adapter adds the page to the container itself and returns the view as its key,
            // which isViewFromObject and destroyItem depend on.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return mSlidesToDisplay.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Called when a swipe is refused on a locked slide. It runs the permission check for the slide
     * on screen and does nothing on any other slide.
     */
    @Override
    public void onRequestedNextPageBlocked() {
        Logger.d(TAG, "onRequestedNextPageBlocked: ");
        final int current = viewPager.getCurrentItem();
        int indexSlide = mSlidesToDisplay[current];
        if (indexSlide == WELCOME_SLIDE_WEATHER) {
            checkWeatherPermission();
        }
        else if (indexSlide == WELCOME_SLIDE_SETTINGS) {
            checkSettingsPermission();
        }
    }
}
