/*
 * MainActivity is the app's main screen: a bottom navigation bar that swaps fragments in the frame
 * container. onCreate loads HomeFragment, subscribes to the messaging topic and routes a launching
 * notification intent. Each tab tap empties the fragment back stack, builds a new fragment tagged
 * with its name and hides the toolbar only for the profile tab. Fragments call back through the
 * listener methods to open comments, open a user's news, share or log out; logout restarts the
 * activity from its own launch intent. The static UserSession fields are shared state that drive
 * the login label and the login gate.
 */
package com.jalrato.qnews.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.fragment.HomeFragment;
import com.jalrato.qnews.fragment.LiveFragment;
import com.jalrato.qnews.fragment.ProfileFragment;
import com.jalrato.qnews.fragment.TrendFragment;
import com.jalrato.qnews.fragment.YoutubeLiveFragment;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.response.User;

/**
 * Implements each fragment's listener interface, so the fragments reach other screens only through
 * the callback methods below.
 */
public class MainActivity extends QmediaAppCompatActivity implements FragmentManager.OnBackStackChangedListener, BottomNavigationView.OnNavigationItemSelectedListener, HomeFragment.HomeFragmentLsitener, ProfileFragment.ProfileFragmentListner, TrendFragment.TrendingFragmentListner, YoutubeLiveFragment.YoutubeLiveFragmentListener {
    FrameLayout frame;
    /**
     * Holds only the fragment placed at startup; tab taps create new fragment instances instead of
     * reusing this one.
     */
    Fragment homeFragment;
    NotificationList notificationList;
    Toolbar toolbar;
    TextView userName_TV;
    BottomNavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        frame = findViewById(R.id.frame);
        navigationView = findViewById(R.id.navigation);
        userName_TV = findViewById(R.id.user_name);
        toolbar = findViewById(R.id.toolbar);
        navigationView.setOnNavigationItemSelectedListener(this);
        homeFragment = new HomeFragment();
        // All setup shares one try, so if any step throws (for example if getSupportActionBar
        // returns null), every later step is skipped and the exception is only printed.
        try {
            // The default action bar is hidden; the toolbar view from the layout is the bar that
            // toogleActionBar shows or hides.
            getSupportActionBar().hide();
            // The startup fragment is tagged "home", while a tap on the home tab tags its fragment
            // "HomeFragment", so a lookup by tag differs between the two.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, homeFragment, "home").commit();
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            subscribeUser();
            userName_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login opens only when both the id and the token are blank after trimming; if
                    // either holds text, the tap does nothing.
                    if (UserSession.id.trim().length() == 0 && UserSession.MBwebToken.trim().length() == 0)
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            });

            // Runs after the navigation listener is set, so selecting the live item here goes
            // through onNavigationItemSelected and swaps in the fragment.
            handlePushNotiifcation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeUser() {
        try {
            // The outcome is only logged, on success or failure, and nothing retries a failed
            // subscription.
            FirebaseMessaging.getInstance().subscribeToTopic("all")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Subscribed to all category";
                            if (!task.isSuccessful()) {
                                msg = "Failed to subscribe";
                            }
                            Log.e("SubscribeStatus", msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after LoginActivity, so the label
        // follows the session; a null or empty first name shows the login text.
        if (!(UserSession.firstName != null && UserSession.firstName.length() > 0))
            userName_TV.setText(R.string.login);
        else
            userName_TV.setText(UserSession.firstName);
    }

    public void handlePushNotiifcation() {
        try {
            Intent intent = getIntent();
            // A missing page_code reads as 0, which matches no branch, so a normal launch changes
            // nothing. Code 3 selects the live tab, and code 2 opens SingleNews with news_id and
            // shareLanguageCode passed on unchanged, which may be null.
            int code = intent.getIntExtra("page_code", 0);
            String id = intent.getStringExtra("news_id");
            String language = intent.getStringExtra("shareLanguageCode");
            if (code == 3)
                navigationView.setSelectedItemId(R.id.live);
            else if (code == 2) {
                Intent intentNews = new Intent(this, SingleNews.class);
                intentNews.putExtra("news_id", id);
                intentNews.putExtra("shareLanguageCode", language);
                startActivity(intentNews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate but does nothing when the back stack changes.
     */
    @Override
    public void onBackStackChanged() {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment selectedFragment = null;
        // The title doubles as the fragment tag and as the toolbar switch in toogleActionBar.
        String title = "";
        try {
            switch (item.getItemId()) {
                case R.id.home:
                    selectedFragment = new HomeFragment();
                    title = "HomeFragment";
                    // popBackStackImmediate pops at once, so the count falls on each pass; the
                    // loop empties the stack so Back does not return to screens pushed under the
                    // previous tab.
                    while (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                    break;
                case R.id.live:
                    selectedFragment = new LiveFragment();
                    title = "LiveFragment";
                    while (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                    break;
                // Opens a separate screen instead of a fragment, so no replace follows and the
                // current tab stays selected.
                case R.id.add_post:
                    Intent intent = new Intent(MainActivity.this, ComposeNews.class);
                    startActivity(intent);
                    return false;
                case R.id.trends:
                    selectedFragment = new TrendFragment();
                    title = "TrendFragment";
                    while (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                    break;
                case R.id.profile:
                    selectedFragment = new ProfileFragment();
                    title = "ProfileFragment";
                    while (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                    break;
            }
            // Toolbar visibility is set from the title before the new fragment is committed.
            toogleActionBar(title);
            // replace removes the fragment now in the frame, so every tap builds the tab from
            // scratch and keeps no earlier state; commit applies the change asynchronously.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, selectedFragment, title).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true for every tab, so the tapped tab is shown as selected.
        return true;
    }

    private void toogleActionBar(String title) {
        try {
            // Compared without regard to case; only the profile title hides the toolbar, and any
            // other title, the empty one included, shows it.
            if (title != null && title.equalsIgnoreCase("ProfileFragment")) {
                toolbar.setVisibility(View.GONE);
            } else
                toolbar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openComments(String id) {
        try {
            Intent intent = new Intent(MainActivity.this, CommentsActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            // Called right after startActivity, so the comments screen slides up while this screen
            // stays put.
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openNews(User user) {
        try {
            Intent intent = new Intent(MainActivity.this, UserNews.class);
            // putExtra only accepts an object that is Parcelable or Serializable, so User must
            // stay one of these for this call to compile.
            intent.putExtra("user", user);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogout() {
        try {
            // Selecting home runs onNavigationItemSelected, which empties the back stack and shows
            // a new home fragment before the restart.
            navigationView.setSelectedItemId(R.id.home);
            userName_TV.setText(R.string.login);
            SharedPreferences sharedPreferences = this.getSharedPreferences("USER_DETAILS", MODE_PRIVATE);
            // With no saved language, the Telugu default is written with commit, which writes
            // synchronously, so it is stored before the activity restarts.
            String languageID = sharedPreferences.getString(AppConfigs.language_id, null);
            if (languageID == null) {
                languageID = AppConfigs.LANGUAGE_TELUGU;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);
                editor.commit();
            }
            Log.e("Language", languageID + "");
            // Reuses the launch intent without its page_code, so a notification or link that
            // opened the app is not handled again by the restarted activity. The flags clear the
            // task so the activity starts fresh.
            getIntent().removeExtra("page_code");
            getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(getIntent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openTrendsComments(String id) {
        // Same steps as openComments but without a try, so an exception here reaches the caller.
        Intent intent = new Intent(MainActivity.this, CommentsActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    public void trendShare(String newsObjectId, String newsTitle, String newsMetaImageURL, boolean newsContentType) {
        // Passes all four arguments unchanged to shareNes.
        shareNes(newsObjectId, newsTitle, newsMetaImageURL, newsContentType);
    }

    @Override
    public void showUserNews(User user) {
        // Delegates to openNews, so both callbacks open the screen through one path.
        openNews(user);
    }

    @Override
    public void shareLiveVideo() {
        try {
            // When offline, only a toast appears and no link is built.
            if (CommonServices.isOnline(this)) {
                startShareHandler();
                CommonServices.displayProgressDailogCustom(this, "", "Please Wait", null, true);
                // The link is built in two steps: a long dynamic link is assembled locally from
                // the base URL and the live video path under the prefix from resources, then the
                // service is asked to shorten it.
                Uri shareurl = Uri.parse(AppConfigs.baseURL + "api/v1/news/live/liveYoutubeVideo");
                DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(shareurl)
                        .setDomainUriPrefix(getString(R.string.dynamic_link))
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build())
                        .buildDynamicLink();
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(dynamicLink.getUri())
                        .buildShortDynamicLink()
                        .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                // On failure only the progress dialog is hidden; the user gets no
                                // message.
                                if (task.isSuccessful()) {
                                    String shortLink = task.getResult().getShortLink().toString();
                                    try {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Qnews is going live, to watch it click below link \n\n" + shortLink);
                                        Intent chooserIntent = Intent.createChooser(shareIntent, "Share " + getString(R.string.app_name));
                                        MainActivity.this.startActivity(chooserIntent);
                                        // The dialog closes only after the chooser has been
                                        // started; removeCallbacksAndMessages with a null token
                                        // clears every pending callback and message on the
                                        // handler.
                                        CommonServices.hideProgressDialog();
                                        if (handler != null)
                                            handler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        // The dialog is also hidden when building or starting the
                                        // share intent throws, so it never stays on screen.
                                        CommonServices.hideProgressDialog();
                                        e.printStackTrace();
                                    }
                                } else {
                                    CommonServices.hideProgressDialog();
                                }
                            }
                        });
            } else
                Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
