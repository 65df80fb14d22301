/*
 * Keeps an overlay window pinned to one screen edge through the window manager and turns touches
 * on it into a sliding drawer of tools, a recent-apps grid and a home panel. All of these live in
 * one root layout, and the window is switched among three parameter sets: the thin handle, a
 * wrap-content panel for the adjuster, and full screen. onServiceConnected builds those
 * parameters, the root and the local receiver, and it must run before the touch, configuration and
 * broadcast paths, which all use the fields it sets. Choosing an app to mirror turns on
 * window-change events. A tap, or the next application window, then starts the supporter activity
 * with that package and records it in a Gson list kept in preferences. Banner ads are loaded per
 * orientation, marked ready with a load time, and attached when the home panel opens.
 */
package you.in.spark.parallel;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accessibility service that keeps a thin touch handle pinned to one screen edge. Touching the
 * handle widens the same root window to full screen and slides in a drawer of tools and recent
 * apps. Gravity 53 is top|right and 51 is top|left. Any orientation other than portrait takes
 * the landscape branches.
 */
public class ParallelService extends AccessibilityService implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Age in milliseconds after which loadAdIfStale reloads an ad that is already marked ready.
     */
    private static final long AD_REFRESH = 60000;
    /**
     * Gravity given to the full-screen parameters; read from preferences with 53 as the default
     * and changed by applyGravity.
     */
    private int sideGravity;
    /**
     * Set while a scroll has faded the backdrop in. onDown reads it to choose between building a
     * new drawer and closing the home panel, and the touch listener opens the home panel when the
     * finger lifts while it is set.
     */
    boolean backdropShown;
    View backdrop;
    float baseSize;
    /**
     * MATCH_PARENT in both directions; onDown switches the root to these so the drawer and
     * backdrop can cover the screen.
     */
    private WindowManager.LayoutParams fullScreenParams;
    GestureDetector gestureDetector;
    /**
     * Handle-sized parameters, handleWidth by panelHeight at panelY. The root window is added with
     * these and resetOverlay returns to them.
     */
    WindowManager.LayoutParams handleParams;
    float handleWidth;
    int handleWidthDp;
    float panelHeight;
    /**
     * Wrap-content width and panelHeight tall at panelY; used while the hotspot adjuster is
     * showing.
     */
    WindowManager.LayoutParams panelParams;
    /**
     * Top offset of the handle in pixels, shared by handleParams and panelParams and recomputed
     * from the stored percentage on every configuration change.
     */
    private long panelY;
    /**
     * Set when a selection tap found no app window; the next qualifying window-change event then
     * picks the app and clears it.
     */
    private boolean pendingGlobalAction;
    SharedPreferences prefs;
    RelativeLayout rootLayout;
    boolean serviceConnected;
    /**
     * Handle size step read from preferences; 0, 1 and 2 choose the three heights in
     * onServiceConnected.
     */
    int sizeIndex;
    private View.OnTouchListener touchListener;
    WindowManager windowManager;
    private BroadcastReceiver lissetReceiver = null;
    /**
     * Inflated again on each onDown while the backdrop is hidden. It stays null until the first
     * touch, so onScroll and showHomePanel depend on onDown having run.
     */
    RelativeLayout drawerPanel = null;
    /**
     * Package most recently sent to startMirror; onAccessibilityEvent compares the active window
     * against it to notice the return to that app.
     */
    String lastPackage;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Drag limit for the drawer in pixels, set once the scroller has been laid out.
     */
    int maxScrollX = 0;
    float downX = 0.0f;
    float downY = 0.0f;
    float moveOffset = 0.0f;
    /**
     * Set by the mirror result broadcast; while set, a window change back to lastPackage ends
     * listening and opens recents.
     */
    boolean waitingForExit = false;
    private BroadcastReceiver mirrorResultReceiver = null;
    /**
     * True from the mirror tool click until the next single tap, which handleMirrorTap then treats
     * as the app choice.
     */
    boolean selectingApp = false;
    /**
     * The two shown flags mark an ad already attached in that orientation; resetOverlay and
     * orientation changes clear them.
     */
    boolean portraitAdShown = false;
    boolean landscapeAdShown = false;
    AdView portraitAd = null;
    AdView landscapeAd = null;
    AdRequest adRequest = null;
    long portraitAdLoadedAt = 0;
    long landscapeAdLoadedAt = 0;
    /**
     * Ready flags are set by the ad listener on a successful load and cleared on any failure,
     * connect or destroy.
     */
    boolean portraitAdReady = false;
    boolean landscapeAdReady = false;
    float dragStartY;
    float dragOffsetY;

    /**
     * Replaces the root's children with the side-specific adjuster and shrinks the window to the
     * panel parameters. The backdrop's fade is cancelled first so it does not keep animating after
     * being detached. The listener classes receive this service so they can call back into it.
     */
    void showHotspotAdjuster(int gravity) {
        this.backdrop.animate().cancel();
        this.backdrop.setAlpha(1.0f);
        this.rootLayout.removeAllViews();
        this.windowManager.updateViewLayout(this.rootLayout, this.panelParams);
        String arrow = ">";
        LinearLayout adjuster;
        // For gravity 53 the right-side layout is used and the arrow points "<"; any other gravity
        // gets the left layout and ">".
        if (gravity == 53) {
            adjuster = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hotspot_adjuster_right, null);
            arrow = "<";
        } else {
            adjuster = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hotspot_adjuster_left, null);
        }
        ((TextView) adjuster.findViewById(R.id.moveSides)).setText(arrow);
        // Gives the blank spacer exactly the handle's width and height, so the adjuster's empty
        // area lines up with the handle.
        adjuster.findViewById(R.id.hotspotSpace).setLayoutParams(new LinearLayout.LayoutParams((int) this.handleWidth, (int) this.panelHeight));
        adjuster.findViewById(R.id.moveSides).setOnClickListener(new GravityToggleListener(this));
        adjuster.findViewById(R.id.closeButton).setOnClickListener(new ResetClickListener(this));
        adjuster.findViewById(R.id.moveUpDownButton).setOnTouchListener(new DragTouchListener(this));
        this.rootLayout.addView(adjuster);
    }

    /**
     * Slides the home panel in over 200 ms, snaps the drawer back to x 0, and attaches the ad for
     * the current orientation. It expects a homePanel view in the root layout, which exists only
     * after onDown has added the drawer.
     */
    void showHomePanel() {
        boolean portrait = true;
        // With gravity 53 the panel starts one width to the left of the screen and ends at x 0.
        if (this.handleParams.gravity == 53) {
            this.rootLayout.findViewById(R.id.homePanel).setX(-this.rootLayout.findViewById(R.id.homePanel).getWidth());
            this.rootLayout.findViewById(R.id.homePanel).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(R.id.homePanel).animate().x(0.0f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
        } else {
            // On the other side it starts at screenWidth and ends at screenWidth minus its width.
            // For example, 1080 - 510 gives x 570, so its right edge meets the screen edge.
            this.rootLayout.findViewById(R.id.homePanel).setX(this.screenWidth);
            this.rootLayout.findViewById(R.id.homePanel).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(R.id.homePanel).animate().x(this.screenWidth - this.rootLayout.findViewById(R.id.homePanel).getWidth()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
        }
        if (this.drawerPanel.getX() != 0.0f) {
            this.drawerPanel.animate().x(0.0f).setInterpolator(new DecelerateInterpolator()).setDuration(100L).start();
        }
        this.drawerPanel.animate().x(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(100L).start();
        AdView adView;
        boolean adReady;
        long adLoadedAt;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adView = this.portraitAd;
            adReady = this.portraitAdReady;
            adLoadedAt = this.portraitAdLoadedAt;
        } else {
            adView = this.landscapeAd;
            adReady = this.landscapeAdReady;
            adLoadedAt = this.landscapeAdLoadedAt;
            portrait = false;
        }
        attachAd(this.rootLayout.findViewById(R.id.supContainer), adView, adReady, portrait, adLoadedAt);
    }

    /**
     * Recomputes the screen size and handle position after a rotation, refreshes the window layout
     * for whichever state is showing, and resizes the home panel and swaps in the matching ad.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        boolean portrait = true;
        super.onConfigurationChanged(configuration);
        updateScreenSize();
        long storedPercent = this.prefs.getLong("9gv", -1L);
        // -1 means no position has been stored, so the handle is centred. For example, height 2000
        // and panelHeight 150 give 1000 - 75 = 925.
        if (storedPercent != -1) {
            // The stored value is a percentage of screen height. For example, 40 on a 2000px
            // screen gives 800. At 95 with panelHeight 150, 1900 + 150 exceeds 2000, so the clamp
            // below gives 1850 and keeps the handle on screen.
            this.panelY = (storedPercent * this.screenHeight) / 100;
            if (this.panelY + this.panelHeight > this.screenHeight) {
                this.panelY = (long) (this.screenHeight - this.panelHeight);
            }
        } else {
            this.panelY = (long) ((this.screenHeight / 2.0d) - (this.panelHeight / 2.0f));
        }
        this.handleParams.y = (int) this.panelY;
        this.panelParams.y = (int) this.panelY;
        // The adjuster showing means the panel parameters are used. If neither the adjuster nor
        // the home panel is present the handle parameters are used. While the home panel is
        // showing the window keeps its full-screen parameters.
        if (this.rootLayout.findViewById(R.id.moveSides) != null) {
            this.windowManager.updateViewLayout(this.rootLayout, this.panelParams);
        } else if (this.rootLayout.findViewById(R.id.homePanel) == null) {
            this.windowManager.updateViewLayout(this.rootLayout, this.handleParams);
        }
        final LinearLayout homePanel = this.rootLayout.findViewById(R.id.homePanel);
        final FrameLayout adContainer = this.rootLayout.findViewById(R.id.supContainer);
        if (homePanel != null && adContainer != null) {
            AdView adView;
            boolean adReady;
            long adLoadedAt;
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait panel width is 255dp. With left-side gravity (51) the panel is moved so
                // its right edge stays on the screen edge: at density 3, 765px on a 1080px screen
                // gives x 315.
                homePanel.setLayoutParams(new RelativeLayout.LayoutParams((int) dpToPx(getResources(), 255), ViewGroup.LayoutParams.MATCH_PARENT));
                if (this.handleParams.gravity == 51) {
                    homePanel.setX(this.screenWidth - dpToPx(getResources(), 255));
                }
                // Old ad views are removed and the shown flag is cleared, so attachAd can add the
                // ad for the new orientation.
                adContainer.removeAllViews();
                adView = this.portraitAd;
                adReady = this.portraitAdReady;
                adLoadedAt = this.portraitAdLoadedAt;
                this.portraitAdShown = false;
            } else {
                // Landscape uses a wider 335dp panel, repositioned in the same way for gravity 51.
                homePanel.setLayoutParams(new RelativeLayout.LayoutParams((int) dpToPx(getResources(), 335), ViewGroup.LayoutParams.MATCH_PARENT));
                if (this.handleParams.gravity == 51) {
                    homePanel.setX(this.screenWidth - dpToPx(getResources(), 335));
                }
                adContainer.removeAllViews();
                adView = this.landscapeAd;
                adReady = this.landscapeAdReady;
                adLoadedAt = this.landscapeAdLoadedAt;
                this.landscapeAdShown = false;
                portrait = false;
            }
            attachAd(adContainer, adView, adReady, portrait, adLoadedAt);
        }
    }

    @Override
    public void onDestroy() {
        // Stops event delivery, drops receivers, ads and the overlay window, then announces the
        // stop on "8wosa" without the boolean extra that onServiceConnected puts on the same
        // action.
        super.onDestroy();
        stopListening();
        this.portraitAdReady = false;
        this.landscapeAdReady = false;
        this.serviceConnected = false;
        if (this.lissetReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.lissetReceiver);
        }
        if (this.mirrorResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mirrorResultReceiver);
        }
        this.portraitAd = null;
        this.landscapeAd = null;
        this.adRequest = null;
        // The window is removed only if onServiceConnected created it, because the service can be
        // destroyed before it connected.
        if (this.windowManager != null && this.rootLayout != null) {
            this.rootLayout.removeAllViews();
            this.windowManager.removeView(this.rootLayout);
        }
        this.portraitAdShown = false;
        this.landscapeAdShown = false;
        this.landscapeAdLoadedAt = 0L;
        this.portraitAdLoadedAt = 0L;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("8wosa"));
    }

    /**
     * Converts dp to pixels. For example, 50 at density 2.0 gives 100px.
     */
    static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        this.serviceConnected = true;
        this.portraitAdReady = false;
        this.landscapeAdReady = false;
        stopListening();
        this.waitingForExit = false;
        this.gestureDetector = new GestureDetector(this, this);
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Handle width in dp, 10 by default; the width broadcast below can change it for the
        // running service.
        this.handleWidthDp = this.prefs.getInt("zigagor", 10);
        this.sizeIndex = this.prefs.getInt("eiur", 1);
        // Heights are multiples of 50dp. Index 0 gives 50dp, 1 gives 75dp and 2 gives 125dp, which
        // is 100, 150 and 250px at density 2. Any other stored index leaves panelHeight at 0.
        this.baseSize = dpToPx(getResources(), 50);
        switch (this.sizeIndex) {
            case 0:
                this.panelHeight = this.baseSize;
                break;
            case 1:
                this.panelHeight = (float) (this.baseSize + (this.baseSize * 0.5d));
                break;
            case 2:
                this.panelHeight = (float) ((this.baseSize * 2.0f) + (0.5d * this.baseSize));
                break;
        }
        this.sideGravity = this.prefs.getInt("7yfhf", 53);
        long storedPercent = this.prefs.getLong("9gv", -1L);
        if (storedPercent != -1) {
            this.panelY = (storedPercent * this.screenHeight) / 100;
            if (this.panelY + this.panelHeight > this.screenHeight) {
                this.panelY = (long) (this.screenHeight - this.panelHeight);
            }
        } else {
            this.panelY = (long) ((this.screenHeight / 2.0d) - (this.panelHeight / 2.0f));
        }
        // The width is converted after panelY is set, because the percentage clamp uses only
        // panelHeight.
        this.handleWidth = dpToPx(getResources(), this.handleWidthDp);
        this.handleParams = new WindowManager.LayoutParams((int) this.handleWidth, (int) this.panelHeight, WindowManager.LayoutParams.TYPE_PHONE, 65576, PixelFormat.TRANSLUCENT);
        this.handleParams.y = (int) this.panelY;
        this.handleParams.gravity = this.sideGravity;
        this.fullScreenParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, 65576, PixelFormat.TRANSLUCENT);
        this.fullScreenParams.gravity = this.sideGravity;
        this.panelParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) this.panelHeight, WindowManager.LayoutParams.TYPE_PHONE, 65576, PixelFormat.TRANSLUCENT);
        this.panelParams.y = (int) this.panelY;
        this.panelParams.gravity = this.sideGravity;
        // The root starts with just the backdrop, transparent and full size, which acts as the
        // touch surface for the handle.
        this.rootLayout = new RelativeLayout(this);
        this.backdrop = new View(this);
        this.backdrop.setAlpha(0.0f);
        this.backdrop.setBackgroundColor(getColor(R.color.colorAccent));
        this.rootLayout.addView(this.backdrop, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // All touches on the backdrop go through the gesture detector, which calls this service's
        // onDown, onScroll and onSingleTapUp.
        this.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handled = ParallelService.this.gestureDetector.onTouchEvent(motionEvent);
                // The detector has no callback for lifting after a scroll: a drag that left the
                // backdrop shown brings in the home panel.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && ParallelService.this.backdropShown) {
                    ParallelService.this.showHomePanel();
                }
                return handled;
            }
        };
        this.backdrop.setOnTouchListener(this.touchListener);
        // The window first appears at handle size on the stored side and height.
        this.windowManager.addView(this.rootLayout, this.handleParams);
        // A single 2 s fade in followed by a 2 s fade out briefly shows where the handle is.
        fadeInBackdrop();
        // The local "lisset" broadcast with "zxuqgh" opens the hotspot adjuster, with "bewidght"
        // resizes the handle to that progress plus 1 dp; without either it stops event delivery,
        // clears the exit wait and opens the recents screen.
        this.lissetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("zxuqgh", false)) {
                    ParallelService.this.showHotspotAdjuster(ParallelService.this.handleParams.gravity);
                    return;
                }
                if (intent.hasExtra("bewidght")) {
                    // A progress value of 9 gives 10dp, which is 20px at density 2. Only the
                    // handle parameters are resized, so the adjuster and full-screen states keep
                    // their own sizes.
                    ParallelService.this.handleWidthDp = intent.getIntExtra("bewidght", 9) + 1;
                    ParallelService.this.handleWidth = dpToPx(ParallelService.this.getResources(), ParallelService.this.handleWidthDp);
                    ParallelService.this.handleParams.width = (int) ParallelService.this.handleWidth;
                    ParallelService.this.windowManager.updateViewLayout(ParallelService.this.rootLayout, ParallelService.this.handleParams);
                    return;
                }
                ParallelService.this.stopListening();
                ParallelService.this.waitingForExit = false;
                ParallelService.this.performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(this.lissetReceiver, new IntentFilter("lisset"));
        // An explicit broadcast to RefreshLauncher in this package, sent once per connection.
        sendBroadcast(new Intent(this, RefreshLauncher.class));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("8wosa").putExtra("8wosa", true));
    }

    /**
     * Moves the full-screen window and the stored side to the new gravity, then shows the
     * adjuster again on that side.
     */
    void applyGravity(int gravity) {
        // Only the stored side and the full-screen parameters are changed here; the adjuster is
        // rebuilt so its arrow and layout match the new side.
        this.sideGravity = gravity;
        this.fullScreenParams.gravity = gravity;
        showHotspotAdjuster(gravity);
    }

    /**
     * Packages with no launch intent are ignored. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from a service context rather than from an activity.
     */
    void launchApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reads the default display's size in pixels for the current rotation, so width and height
     * swap when the orientation changes.
     */
    private void updateScreenSize() {
        Display defaultDisplay = this.windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    final void fadeInBackdrop() {
        this.backdrop.animate().alpha(1.0f).setDuration(2000L).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                ParallelService.this.backdrop.animate().alpha(0.0f).setDuration(2000L).start();
            }
        }).start();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent.getPackageName() != null && accessibilityEvent.getPackageName().equals("com.google.android.packageinstaller") && accessibilityEvent.getSource() != null) {
            if (accessibilityEvent.getSource().getParent() != null) {
                accessibilityEvent.getSource().getParent().getClassName();
            }
            if (accessibilityEvent.getSource().getWindow() != null) {
                accessibilityEvent.getSource().getWindow().getParent();
            }
        }
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            // Both branches below read the active window's root node, so nothing happens while
            // there is none.
            AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
            if (rootInActiveWindow != null) {
                // After a mirror has started and the result broadcast has set waitingForExit,
                // returning to the mirrored package ends listening and opens recents.
                if (this.waitingForExit && rootInActiveWindow.getPackageName().toString().equalsIgnoreCase(this.lastPackage)) {
                    stopListening();
                    this.waitingForExit = false;
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    return;
                }
                // The pending path needs the window and its root node, so events without them are
                // skipped and the pending flag is left as it is.
                if (rootInActiveWindow.getWindow() == null || rootInActiveWindow.getWindow().getRoot() == null) {
                    return;
                }
                try {
                    // The pending path only takes an application-type window whose root
                    // package has a launch intent. Other windows are ignored and the flag stays
                    // set for the next event.
                    if (!this.pendingGlobalAction || rootInActiveWindow.getWindow().getType() != AccessibilityWindowInfo.TYPE_APPLICATION || getPackageManager().getLaunchIntentForPackage(rootInActiveWindow.getWindow().getRoot().getPackageName().toString()) == null) {
                        return;
                    }
                    // This app's own titled window cannot be mirrored: selection stops and the
                    // overlay resets. An untitled window of this app is skipped and leaves the
                    // flag set.
                    if (rootInActiveWindow.getPackageName().toString().equalsIgnoreCase("you.in.spark.parallel")) {
                        if (rootInActiveWindow.getWindow().getTitle() != null) {
                            stopListening();
                            this.pendingGlobalAction = false;
                            Toast.makeText(this, getString(R.string.mirror_multi_tasker_not_allowed), Toast.LENGTH_LONG).show();
                            resetOverlay();
                            return;
                        }
                        return;
                    }
                    // The flag is cleared before starting, so later window events do not start the
                    // mirror a second time.
                    this.pendingGlobalAction = false;
                    this.lastPackage = rootInActiveWindow.getWindow().getRoot().getPackageName().toString();
                    startMirror(this.lastPackage);
                } catch (NullPointerException e) {
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.selectingApp) {
            handleMirrorTap(motionEvent);
            return true;
        }
        resetOverlay();
        return true;
    }

    /**
     * Finds the launchable application window under the tap using raw screen coordinates and
     * mirrors it. The mode flag and lastPackage are cleared first, so a single tap always ends
     * selection mode. getWindows relies on the interactive-windows flag that the mirror tool
     * turned on.
     */
    private void handleMirrorTap(MotionEvent motionEvent) {
        this.selectingApp = false;
        this.lastPackage = "";
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        List<AccessibilityWindowInfo> windows = getWindows();
        Rect rect = new Rect();
        for (AccessibilityWindowInfo accessibilityWindowInfo : windows) {
            if (accessibilityWindowInfo.getRoot() != null && accessibilityWindowInfo.getType() == AccessibilityWindowInfo.TYPE_APPLICATION && getPackageManager().getLaunchIntentForPackage(accessibilityWindowInfo.getRoot().getPackageName().toString()) != null) {
                accessibilityWindowInfo.getRoot().getBoundsInScreen(rect);
                if (rect.contains(rawX, rawY)) {
                    // A match on this app's own package with a title is refused. An untitled one
                    // does not return, so the loop goes on to check the other windows.
                    if (("" + accessibilityWindowInfo.getRoot().getPackageName()).equalsIgnoreCase("you.in.spark.parallel")) {
                        if (accessibilityWindowInfo.getTitle() != null) {
                            Toast.makeText(this, getString(R.string.mirror_multi_tasker_not_allowed), Toast.LENGTH_LONG).show();
                            resetOverlay();
                            return;
                        }
                    } else {
                        this.lastPackage = accessibilityWindowInfo.getRoot().getPackageName().toString();
                        startMirror(this.lastPackage);
                        resetOverlay();
                        return;
                    }
                }
            }
        }
        // nothing picked under the tap: open the recents screen and take the next app window
        this.pendingGlobalAction = true;
        // The split-screen toggle is performed, and the window-change events that follow are
        // handled by the pending path in onAccessibilityEvent.
        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
        resetOverlay();
    }

    /**
     * Returns the window to the handle state. All children are removed and only the backdrop is
     * re-added, now transparent with its accent color, under the handle parameters. The ad for the
     * current orientation is then refreshed if it is stale.
     */
    final void resetOverlay() {
        this.backdropShown = false;
        this.backdrop.setAlpha(0.0f);
        this.backdrop.setBackgroundColor(getColor(R.color.colorAccent));
        this.backdrop.animate().cancel();
        this.rootLayout.removeAllViews();
        this.rootLayout.addView(this.backdrop);
        this.windowManager.updateViewLayout(this.rootLayout, this.handleParams);
        this.rootLayout.setAlpha(1.0f);
        // WebView timers are process-wide, so a throwaway WebView pauses the timers of the ad web
        // content while the panel is closed; attachAd and loadAd resume them.
        new WebView(this).pauseTimers();
        if (this.portraitAd != null) {
            this.portraitAd.pause();
        }
        this.portraitAdShown = false;
        this.landscapeAdShown = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadAdIfStale(this.portraitAdReady, this.portraitAdLoadedAt, this.portraitAd, true);
        } else {
            loadAdIfStale(this.landscapeAdReady, this.landscapeAdLoadedAt, this.landscapeAd, false);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        this.downX = motionEvent.getRawX();
        if (!this.backdropShown) {
            this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
            this.windowManager.updateViewLayout(this.rootLayout, this.fullScreenParams);
            if (this.handleParams.gravity == 53) {
                this.drawerPanel = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.toggle_panel_right, null);
            } else {
                this.drawerPanel = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.toggle_panel_left, null);
            }
            // All four tool buttons route to onClick, which switches on the view id.
            this.drawerPanel.findViewById(R.id.launchTool).setOnClickListener(this);
            this.drawerPanel.findViewById(R.id.splitTool).setOnClickListener(this);
            this.drawerPanel.findViewById(R.id.mirrorTool).setOnClickListener(this);
            this.drawerPanel.findViewById(R.id.goBack).setOnClickListener(this);
            // Runs once after the first layout, when the scroller's width is known. maxScrollX is
            // the scroller width minus 23dp: for example, 300px at density 2 gives 254 on either
            // side.
            this.drawerPanel.findViewById(R.id.toggleScroller).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (ParallelService.this.handleParams.gravity == 53) {
                        // On the right side the scroller slides to screenWidth minus its width, so
                        // its right edge meets the screen edge.
                        ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).animate().x(ParallelService.this.screenWidth - ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).getWidth()).setInterpolator(new DecelerateInterpolator()).setDuration(150L).start();
                        ParallelService.this.maxScrollX = ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).getWidth() - ((int) ParallelService.dpToPx(ParallelService.this.getResources(), 23));
                    } else {
                        ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).setX(-ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).getWidth());
                        ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).animate().x(0.0f).setInterpolator(new DecelerateInterpolator()).setDuration(150L).start();
                        ParallelService.this.maxScrollX = ParallelService.this.drawerPanel.findViewById(R.id.toggleScroller).getWidth() - ((int) ParallelService.dpToPx(ParallelService.this.getResources(), 23));
                    }
                }
            });
            final GridView gridView = this.drawerPanel.findViewById(R.id.lastLaunchDrawer);
            gridView.setFastScrollEnabled(true);
            gridView.setEmptyView(this.drawerPanel.findViewById(R.id.emptyView));
            // The recent-app list is stored as JSON. A missing key gives an empty string, which
            // Gson turns into null, and that is replaced with an empty list so the grid shows its
            // empty view.
            List<RecentApp> apps = new Gson().fromJson(this.prefs.getString("734hj", ""), new TypeToken<List<RecentApp>>() {
            }.getType());
            if (apps == null) {
                apps = new ArrayList<>();
            }
            final AppAdapter appAdapter = new AppAdapter(this, apps);
            gridView.setAdapter(appAdapter);
            // Choosing a recent app closes the overlay first and then starts the mirror for that
            // package.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    ParallelService.this.resetOverlay();
                    ParallelService.this.startMirror(((RecentApp) appAdapter.getItem(position)).packageName);
                }
            });
            // The drawer starts just past the right edge; scrolling or showHomePanel moves it into
            // view.
            this.drawerPanel.setX(this.screenWidth);
            // The backdrop turns dark here, but its alpha stays 0 until a scroll fades it in.
            this.backdrop.setBackgroundColor(getColor(R.color.translucent_black));
            this.rootLayout.addView(this.drawerPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout homePanel = this.rootLayout.findViewById(R.id.homePanel);
            // The home panel width follows the same 255dp and 335dp rule as
            // onConfigurationChanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (homePanel != null) {
                    homePanel.setLayoutParams(new RelativeLayout.LayoutParams((int) dpToPx(getResources(), 255), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else if (homePanel != null) {
                homePanel.setLayoutParams(new RelativeLayout.LayoutParams((int) dpToPx(getResources(), 335), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (this.handleParams.gravity == 53) {
            this.rootLayout.findViewById(R.id.homePanel).animate().x(-this.rootLayout.findViewById(R.id.homePanel).getWidth()).setDuration(50L).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ParallelService.this.resetOverlay();
                }
            }).start();
        } else {
            this.rootLayout.findViewById(R.id.homePanel).animate().x(this.screenWidth).setDuration(50L).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ParallelService.this.resetOverlay();
                }
            }).start();
        }
        return true;
    }

    /**
     * Puts a ready ad into the container when online. If it is not ready, it starts a load
     * instead. Offline or with no container, nothing happens.
     */
    final void attachAd(FrameLayout container, AdView adView, boolean adReady, boolean portrait, long adLoadedAt) {
        if (container != null) {
            if (adView != null && isOnline() && adReady) {
                // A view can have only one parent, so the ad is detached from any earlier
                // container before being added here.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                new WebView(this).resumeTimers();
                adView.resume();
                container.addView(adView);
                if (portrait) {
                    this.portraitAdShown = true;
                } else {
                    this.landscapeAdShown = true;
                }
            } else if (isOnline()) {
                loadAdIfStale(adReady, adLoadedAt, adView, portrait);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        if (this.selectingApp) {
            return true;
        }
        float newX;
        // Finger moving left. With gravity 51 this hides the backdrop and pushes the drawer left,
        // down to -maxScrollX. With gravity 53 it shows the backdrop and pulls the drawer left,
        // stopping at 0. For example, x 300 with distanceX 40 gives 260, and x 20 gives -20, which
        // is clamped to 0.
        if (distanceX > 0.0f) {
            if (this.handleParams.gravity != 53) {
                if (this.backdropShown) {
                    this.backdropShown = false;
                    this.backdrop.animate().alpha(0.0f).setDuration(100L).start();
                }
                newX = this.drawerPanel.getX() - distanceX;
                if (newX < (-this.maxScrollX)) {
                    newX = -this.maxScrollX;
                }
                this.drawerPanel.setX(newX);
            } else {
                if (!this.backdropShown) {
                    this.backdropShown = true;
                    this.backdrop.animate().alpha(1.0f).setDuration(500L).start();
                }
                newX = this.drawerPanel.getX() - distanceX;
                if (newX < 0.0f) {
                    newX = 0.0f;
                }
                this.drawerPanel.setX(newX);
            }
        } else if (this.handleParams.gravity != 53) {
            if (!this.backdropShown) {
                this.backdropShown = true;
                this.backdrop.animate().alpha(1.0f).setDuration(500L).start();
            }
            newX = this.drawerPanel.getX() + Math.abs(distanceX);
            if (newX > 0.0f) {
                newX = 0.0f;
            }
            this.drawerPanel.setX(newX);
        } else {
            if (this.backdropShown) {
                this.backdropShown = false;
                this.backdrop.animate().alpha(0.0f).setDuration(100L).start();
            }
            newX = this.drawerPanel.getX() + Math.abs(distanceX);
            if (newX > this.maxScrollX) {
                newX = this.maxScrollX;
            }
            this.drawerPanel.setX(newX);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.launchTool:
                // The tool buttons are hidden and the goBack button shows the full app grid instead.
                this.rootLayout.findViewById(R.id.homePanel).setVisibility(View.GONE);
                this.rootLayout.findViewById(R.id.launchTool).setVisibility(View.GONE);
                this.rootLayout.findViewById(R.id.mirrorTool).setVisibility(View.GONE);
                this.rootLayout.findViewById(R.id.splitTool).setVisibility(View.GONE);
                if (this.handleParams.gravity == 53) {
                    this.rootLayout.findViewById(R.id.homePanel).animate().x(-this.rootLayout.findViewById(R.id.homePanel).getWidth()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
                    ((ImageView) this.rootLayout.findViewById(R.id.goBack)).setImageDrawable(getDrawable(R.drawable.ic_last_page_white_36dp));
                } else {
                    this.rootLayout.findViewById(R.id.homePanel).animate().x(this.screenWidth).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
                    ((ImageView) this.rootLayout.findViewById(R.id.goBack)).setImageDrawable(getDrawable(R.drawable.ic_first_page_white_36dp));
                }
                this.rootLayout.findViewById(R.id.goBack).setVisibility(View.VISIBLE);
                final GridView gridView = this.rootLayout.findViewById(R.id.appDrawer);
                gridView.setFastScrollEnabled(true);
                // This grid reads a separate preferences file and key, not the recent list that
                // onDown shows. A missing value becomes an empty list in the same way.
                List<RecentApp> apps = new Gson().fromJson(getSharedPreferences("ywivtypxetron", MODE_PRIVATE).getString("ywivtypxetron", ""), new TypeToken<List<RecentApp>>() {
                }.getType());
                if (apps == null) {
                    apps = new ArrayList<>();
                }
                final AppAdapter appAdapter = new AppAdapter(this, apps);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        ParallelService.this.resetOverlay();
                        ParallelService.this.startMirror(((RecentApp) appAdapter.getItem(position)).packageName);
                    }
                });
                gridView.setAdapter(appAdapter);
                gridView.setVisibility(View.VISIBLE);
                break;
            case R.id.splitTool:
                // Split-screen toggling needs no further state, so the panel is then closed by the
                // goBack case below.
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                // falls through to close the panel
            case R.id.goBack:
                resetOverlay();
                break;
            case R.id.mirrorTool:
                // The red background marks selection mode, and both panels slide off screen so the
                // next tap lands on the full-screen backdrop.
                this.backdrop.setBackground(getDrawable(R.drawable.red_selector));
                if (this.handleParams.gravity == 53) {
                    this.rootLayout.findViewById(R.id.homePanel).animate().x(-this.rootLayout.findViewById(R.id.homePanel).getWidth()).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
                    this.rootLayout.findViewById(R.id.toggleScroller).animate().x(this.screenWidth).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
                } else {
                    this.rootLayout.findViewById(R.id.homePanel).animate().x(this.screenWidth).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
                    this.rootLayout.findViewById(R.id.toggleScroller).animate().x(-this.maxScrollX).setDuration(300L).setInterpolator(new AccelerateInterpolator()).start();
                }
                // start listening for window changes while an app is being picked
                AccessibilityServiceInfo serviceInfo = getServiceInfo();
                // handleMirrorTap's getWindows() needs the interactive windows. Only window changes
                // are delivered.
                serviceInfo.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
                serviceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOWS_CHANGED;
                setServiceInfo(serviceInfo);
                this.selectingApp = true;
                // Earlier exit waits and pending picks are cleared, so only the choice made now
                // can start a mirror.
                this.waitingForExit = false;
                this.pendingGlobalAction = false;
                Toast.makeText(this, "Select an App to mirror", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Loads when the ad is not ready, or when it loaded more than 60 s ago. For example, a load at
     * time t is reloaded at t + 61000 but not at t + 30000.
     */
    private void loadAdIfStale(boolean adReady, long adLoadedAt, AdView adView, boolean portrait) {
        if (!adReady) {
            loadAd(adView, portrait);
        } else if (System.currentTimeMillis() - adLoadedAt > AD_REFRESH) {
            loadAd(adView, portrait);
        }
    }

    /**
     * Creates the ad view for the orientation on first use, with a listener that records
     * readiness. An existing view is resumed and reused. Each call builds a new request and stores
     * it in adRequest.
     */
    private void loadAd(AdView adView, final boolean portrait) {
        AdView adViewToLoad;
        if (adView == null) {
            if (portrait) {
                this.portraitAd = new AdView(getApplicationContext());
                adViewToLoad = this.portraitAd;
            } else {
                this.landscapeAd = new AdView(getApplicationContext());
                adViewToLoad = this.landscapeAd;
            }
            adViewToLoad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Only the orientation that this view was created for is marked ready and
                    // time-stamped.
                    if (portrait) {
                        ParallelService.this.portraitAdLoadedAt = System.currentTimeMillis();
                        ParallelService.this.portraitAdReady = true;
                    } else {
                        ParallelService.this.landscapeAdLoadedAt = System.currentTimeMillis();
                        ParallelService.this.landscapeAdReady = true;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Any failure clears the ready state of both orientations, so the next attach
                    // or reset tries loading again.
                    ParallelService.this.portraitAdLoadedAt = 0L;
                    ParallelService.this.landscapeAdLoadedAt = 0L;
                    ParallelService.this.portraitAdReady = false;
                    ParallelService.this.landscapeAdReady = false;
                    ParallelService.this.adRequest = null;
                }
            });
            adViewToLoad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            if (portrait) {
                // Portrait uses a custom 240 by 200 dp size, and landscape uses the standard 300
                // by 250 medium rectangle.
                adViewToLoad.setAdSize(new AdSize(240, 200));
            } else {
                adViewToLoad.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
        } else {
            new WebView(this).resumeTimers();
            adView.resume();
            adViewToLoad = adView;
        }
        this.adRequest = new AdRequest.Builder().build();
        adViewToLoad.loadAd(this.adRequest);
    }

    final boolean isOnline() {
        // Counts a network that is connected or still connecting as online.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Only packages with a launch intent are accepted. A fresh result receiver replaces any
     * earlier one, so there is at most one registered. The supporter activity gets the package in
     * the "sui34" extra, and the package is then moved to the front of the recent list.
     */
    private void startMirror(String packageName) {
        if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            if (this.mirrorResultReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mirrorResultReceiver);
            }
            // The result broadcast only sets waitingForExit. The window-change handler then opens
            // recents when the mirrored package is back in front.
            this.mirrorResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ParallelService.this.waitingForExit = true;
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(this.mirrorResultReceiver, new IntentFilter("do45elikma"));
            Intent intent = new Intent(this, ParallelSupporter.class);
            intent.putExtra("sui34", packageName);
            startActivity(intent);
            saveRecentApp(packageName);
        }
    }

    /**
     * Adds the package at the front of the stored recent list with its label and icon resource id.
     * A package that cannot be found is not saved. An earlier entry for the same package is
     * removed first, so [A, B, C] with B saved becomes [B, A, C].
     */
    private void saveRecentApp(String packageName) {
        List<RecentApp> list = new Gson().fromJson(this.prefs.getString("734hj", ""), new TypeToken<List<RecentApp>>() {
        }.getType());
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            RecentApp recentApp = new RecentApp();
            recentApp.label = applicationInfo.loadLabel(getPackageManager()).toString();
            recentApp.packageName = packageName;
            recentApp.icon = applicationInfo.icon;
            Iterator<RecentApp> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                RecentApp storedApp = it.next();
                // Packages are compared without regard to case. The loop stops after the first
                // removal, so the iterator is not advanced after the list has changed.
                if (storedApp.packageName.equalsIgnoreCase(recentApp.packageName)) {
                    list.remove(storedApp);
                    break;
                }
            }
            list.add(0, recentApp);
            if (list.size() > 20) {
                list.subList(8, list.size()).clear();
            }
            // apply writes the preferences asynchronously, and the next onDown reads this list
            // back.
            this.prefs.edit().putString("734hj", new Gson().toJson(list)).apply();
        }
    }

    /**
     * The default flag alone and no event types turn off window-change delivery and the
     * interactive-windows retrieval used during app selection.
     */
    final void stopListening() {
        // Called on connect and destroy, and whenever selection ends through a broadcast, a
        // refusal or the return from a mirror.
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        serviceInfo.flags = AccessibilityServiceInfo.DEFAULT;
        serviceInfo.eventTypes = 0;
        setServiceInfo(serviceInfo);
    }
}
