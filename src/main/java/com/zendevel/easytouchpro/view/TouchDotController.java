/*
 * Keeps one shared floating touch dot overlay, plus a pop-up menu dialog and an ongoing
 * notification that can stand in for it, and tracks which of these is on screen in `state`. Touch
 * callbacks from TouchDotView move the overlay window, snap it to a screen edge with a short
 * animation, dim it after a pause, and run the configured one-touch, double-tap and long-press
 * actions. Actions that need a system permission first open the matching settings screen or
 * permission activity; the rest go to ShortcutItem.performAction. `show()` must run first, because
 * it fills `dotParams` with the window type, flags and saved position that every later `addView`
 * and `updateViewLayout` call uses. Each show path first takes down what the current state
 * displays.
 */
package com.zendevel.easytouchpro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zendevel.easytouchpro.R;
import com.zendevel.easytouchpro.activity.CheckPermissionActivity;
import com.zendevel.easytouchpro.model.ShortcutItem;
import com.zendevel.easytouchpro.service.MainAppService;
import com.zendevel.easytouchpro.utils.AppSettingsManager;
import com.zendevel.easytouchpro.utils.AppUtils;
import com.zendevel.easytouchpro.utils.preferences.PreferenceHelper;

public class TouchDotController {

    private static final String TAG = "TouchDotController";

    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * context first passed in.
     */
    private static TouchDotController instance = null;

    /**
     * Guards creation of the instance so that concurrent first calls cannot build two controllers.
     */
    private static Object lock = new Object();

    /**
     * Later calls ignore their context argument and return the instance built with the first
     * context, so callers should pass a context that lives as long as the overlay.
     */
    public static TouchDotController getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TouchDotController(context);
            }
            return instance;
        }
    }

    private Context context;

    private AppSettingsManager settings;

    /**
     * Window layout for the dot overlay; x and y are the top-left pixel position, changed by
     * drags, snaps and rotation and saved through settings.
     */
    private WindowManager.LayoutParams dotParams = null;

    private WindowManager.LayoutParams menuParams = null;

    private WindowManager windowManager = null;

    /**
     * Stays null until showTouchDot first builds it; onConfigurationChanged checks for null to
     * skip rotation handling before that.
     */
    private TouchDotView touchDotView = null;

    /**
     * A new Dialog is built on each showMenu call; resumeMenu shows the last one again instead of
     * building another.
     */
    private Dialog menuDialog;

    private MenuView menuView = null;

    /**
     * Display size in pixels, read in the constructor and refreshed before the dot is created and
     * on every configuration change; the snapping and rotation math rely on it.
     */
    private Point screenSize = new Point();

    // show notification when disabling service.
    private NotificationManager notificationManager = null;

    // state of this controller: 0 = all hidden, 1 = touch dot shown, 2 = menu shown, 3 = notification shown.
    private int state = 0;

    /**
     * At most one dim timer is pending, because fadeTouchDot and onTouchDotDown cancel the
     * previous one first.
     */
    private CountDownTimer hideTimer;

    // listen to menu item click

    private MenuView.OnKeyClickListener menuListener = new MenuView.OnKeyClickListener() {

        @Override
        public void onKeyLongClick(int position, ShortcutItem item) {
            // Type 1 entries are favourites. The stored keys are numbered from 1 while the
            // callback position starts at 0, so both keys for slot position + 1 are removed. The
            // menu is then reopened on the favourites panel so the cleared slot disappears.
            if (item.getType() == 1) {
                int favorPos = position + 1;
                PreferenceHelper.getInstance(context).remove("favor_item_type" + favorPos);
                PreferenceHelper.getInstance(context).remove("favor_item_data" + favorPos);
                resumeMenu();
            } else {
                try {
                    // The value is parsed as an action id. For the listed ids the dot is brought
                    // back, which closes the menu, before the settings screen opens. A non-numeric
                    // value only prints the stack trace, and openSettings still runs.
                    int actionId = Integer.parseInt(item.getValue());
                    if (actionId == 1 || actionId == 11 || actionId == 6 || actionId == 4
                            || actionId == 7 || actionId == 8 || actionId == 5 || actionId == 15
                            || actionId == 23 || actionId == 22 || actionId == 16 || actionId == 17) {
                        showTouchDot();
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                // Runs for every non-favourite long click, whether or not the dot was restored
                // above.
                ShortcutItem.openSettings(context, position, item);
            }
        }

        @Override
        public void onKeyClick(View v, int position, ShortcutItem item) {
            // All short clicks on menu cells go through the type switch in handleMenuItemClick.
            handleMenuItemClick(v, position, item);
        }
    };

    private TouchDotView.TouchDotListener touchDotListener = new TouchDotView.TouchDotListener() {

        @Override
        public void onTouchDotMove(View v, int x, int y) {
            // The window follows the finger frame by frame, but the position is not saved here;
            // only onTouchDotUp or the snap animation's end saves it.
            dotParams.x = x;
            dotParams.y = y;
            windowManager.updateViewLayout(v, dotParams);
        }

        @Override
        public void onTouchDotUp(View touchDotView, int x, int y) {
            // Checks the dot field rather than the parameter. If the dot is on screen it is
            // snapped to an edge, which saves the position when it finishes; otherwise the raw
            // release point is saved directly.
            if (TouchDotController.this.touchDotView.isShown())
                snapToEdge(touchDotView, x, y);
            else
                settings.setTouchDotPosition(x, y);

            // Restarts the dim countdown from full configured alpha after every release.
            fadeTouchDot(((TouchDotView) touchDotView).getTouchDotImageView());

        }

        @Override
        public void onTouchDotClick(View v, int x, int y) {
            // The click, long-press and double-tap handlers differ only in which configured action
            // they pass to executeAction.
            executeAction(settings.getOneTouchAction());
        }

        @Override
        public void onTouchDotLongPress() {
            executeAction(settings.getLongPressAction());
        }

        @Override
        public boolean onTouchDotDoubleTap() {
            executeAction(settings.getDoubleTouchAction());
            // Returns false after running the action.
            return false;
        }

        @Override
        public void onTouchDotDown(View v) {

            // Keeps the dot at its full configured alpha while it is held. onTouchDotUp starts the
            // fade again.
            if(hideTimer != null )
                hideTimer.cancel();

            ((TouchDotView) v).getTouchDotImageView().getDrawable().setAlpha(settings.getTouchDotTransparency());
        }
    };

    /**
     * The window manager comes from the application context so the overlay is not tied to an
     * activity window. Both layout params stay empty until show() calls initLayoutParams.
     */
    private TouchDotController(Context ctx) {
        context = ctx;
        settings = AppSettingsManager.getInstance(ctx);
        dotParams = new WindowManager.LayoutParams();
        menuParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Removes only what the current state displays, then sets state 0. In state 1 the dot is
     * removed only if it is shown, and in state 3 the notification is cancelled by the shared id
     * MainAppService.notificationId.
     */
    public void dismiss() {
        if (state == 1) {
            if (touchDotView.isShown()) {
                windowManager.removeView(touchDotView);
            }
        } else if (state == 2) {
            if (menuDialog != null) {
                menuDialog.dismiss();
            }
        } else if (state == 3) {
            notificationManager.cancel(MainAppService.notificationId);
        }
        state = 0;
    }

    /**
     * Calling this again reloads the saved dot position from settings before the dot is re-added.
     */
    public void show() {
        initLayoutParams();
        showTouchDot();
    }

    private void initLayoutParams() {
        // Android O and later accept TYPE_APPLICATION_OVERLAY for app overlays; earlier versions
        // use TYPE_SYSTEM_ERROR so the dot draws above other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dotParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        else {
            dotParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        dotParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves keyboard focus with the app underneath, FLAG_NOT_TOUCH_MODAL
        // lets touches outside the dot reach other windows, and FLAG_SHOW_WHEN_LOCKED keeps it
        // over the lock screen.
        dotParams.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        // With TOP|LEFT gravity, x and y count from the top-left corner. The edge math in
        // snapToEdge, animateDot and onConfigurationChanged assumes this, for example x = 0 for
        // the left edge.
        dotParams.gravity = Gravity.TOP | Gravity.LEFT;
        dotParams.x = settings.getTouchDotPosX();
        dotParams.y = settings.getTouchDotPosY();

        dotParams.width = LayoutParams.WRAP_CONTENT;
        dotParams.height = LayoutParams.WRAP_CONTENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dotParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        else {
            dotParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // The menu params are centred and sized to their content.
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.flags = LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        menuParams.gravity = Gravity.CENTER;
        menuParams.width = LayoutParams.WRAP_CONTENT;
        menuParams.height = LayoutParams.WRAP_CONTENT;

    }

    // show the Launcher view in specific position
    private void showTouchDot() {
        // create Dot
        if (touchDotView == null) {
            // Reads the current display size before the first dot is built, so edge limits match
            // the orientation at that moment.
            windowManager.getDefaultDisplay().getSize(screenSize);
            createTouchDot();
        }

        // Takes down whatever the current state shows before adding the dot. In state 1 the dot is
        // removed first because WindowManager.addView throws IllegalStateException for a view that
        // is already attached.
        if (state == 1) {
            if (touchDotView.isAttachedToWindow()) {
                try {
                    windowManager.removeView(touchDotView);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (state == 2) {
            // The dismiss listener set in showMenu re-shows the dot only in state 2; state becomes
            // 1 below, so the dot is not added twice.
            if (menuDialog != null) {
                menuDialog.dismiss();
            }
        } else if (state == 3) {
            notificationManager.cancel(MainAppService.notificationId);
        }
        try {
            // A failed add is only logged; state still becomes 1 and the fade starts.
            windowManager.addView(touchDotView, dotParams);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        // The state is set before fading so that later dismiss and show calls know the dot is up.
        state = 1;
        fadeTouchDot(touchDotView.getTouchDotImageView());

    }

    // method to open Menu view with List of shortcut icons.
    private void showMenu(View v, int tileId, int index) {
        // Repeated triggers while the dialog is open do nothing, so dialogs never stack.
        if (menuDialog != null && menuDialog.isShowing())
            return;

        // Builds a fresh MenuView and also removes the dot or cancels the notification, according
        // to the current state.
        createMenu();

        // A dialog on the application context has no activity window token, so the overlay window
        // type set below is what lets it appear over other apps.
        menuDialog = new Dialog(context.getApplicationContext());
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before setContentView
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation; //setting the animation
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside cancels the dialog, which fires the dismiss listener and brings the dot
        // back.
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(menuView);
        menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            menuDialog.getWindow().setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
        else
            menuDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ERROR);

        // When the position is not fixed, the dialog is placed near the dot. In portrait it is
        // top-anchored and shifted up by half the dialog size: for a dot at y = 800 and a 300 px
        // size_dialog, lp.y = 800 - 150 = 650. In landscape the same offset is applied to x from
        // the left.
        if(!settings.isFixedPosition()){
            WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.gravity = Gravity.TOP | Gravity.CENTER;
                lp.y = dotParams.y - (int) (context.getResources().getDimension(R.dimen.size_dialog) / 2);
            } else {
                lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                lp.x = dotParams.x - (int) (context.getResources().getDimension(R.dimen.size_dialog) / 2);
            }

            menuDialog.getWindow().setAttributes(lp);
        }

        menuDialog.show();

        // Any dismissal while still in state 2, such as an outside tap or back, returns to the
        // dot. Callers that change state before dismissing skip this re-show.
        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (state == 2) {
                    showTouchDot();
                }
            }
        });


        // Set after show so that later showTouchDot calls dismiss this dialog.
        state = 2;
    }



    /**
     * Only acts in state 1, and it re-reads screenSize first, so screenSize holds the
     * post-rotation size. The old width now equals the new height, which is why the old x is
     * compared with screenSize.y / 2 and the old bottom edge is tested as screenSize.x minus the
     * dot height.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if(touchDotView == null) return;

        windowManager.getDefaultDisplay().getSize(screenSize);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && state == 1) {
            // move the view to the nearest edge
            if (dotParams.y == 0) // top
            {
                // A dot on the top edge keeps its relative horizontal place. For example, turning
                // 1080x1920 into 1920x1080 maps x = 540 to 540 * 1920 / 1080 = 960.
                dotParams.x = (dotParams.x * screenSize.x) / screenSize.y;
                dotParams.y = 0;
            } else if (dotParams.y == screenSize.x - touchDotView.getHeight()) { // bottom

                dotParams.x = (dotParams.x * screenSize.x) / screenSize.y;
                dotParams.y = screenSize.y - touchDotView.getHeight();
            } else {
                // A dot on a side keeps its relative height, with y scaled by new height over new
                // width. It then snaps to the left edge (x = 0) or the right edge (new width minus
                // dot width), depending on which half of the old width it sat in.
                dotParams.y = (dotParams.y * screenSize.y) / screenSize.x;

                if (dotParams.x <= (screenSize.y) / 2) {
                    dotParams.x = 0;
                } else {
                    dotParams.x = screenSize.x - touchDotView.getWidth();
                }
            }

            windowManager.updateViewLayout(touchDotView, dotParams);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && state == 1) {
            // This uses the same arithmetic as the landscape branch, with screenSize now holding
            // portrait dimensions.
            if (dotParams.y == 0) // top
            {
                dotParams.x = (dotParams.x * screenSize.x) / screenSize.y;
                dotParams.y = 0;
            } else if (dotParams.y == screenSize.x - (touchDotView.getHeight())) { // bottom

                dotParams.x = (dotParams.x * screenSize.x) / screenSize.y;
                dotParams.y = screenSize.y - touchDotView.getHeight();
            } else {
                dotParams.y = (dotParams.y * screenSize.y) / screenSize.x;

                if (dotParams.x <= (screenSize.y) / 2) {
                    dotParams.x = 0;
                } else {
                    dotParams.x = screenSize.x - touchDotView.getWidth();
                }
            }

            windowManager.updateViewLayout(touchDotView, dotParams);
        }
    }

    // Shows the menu again on the favourite panel and refreshes it
    public void resumeMenu() {
        // Does nothing until showMenu has built a dialog and view. It shows that same dialog again
        // on panel 3 with refreshed favourites, without building a new view.
        if (menuDialog != null && menuView != null) {
            menuDialog.show();
            menuView.showPanel(3);
            menuView.refreshFavor();
            state = 2;
        }

    }

    // method to create AssistiveView.
    private void createTouchDot() {
        // The listener is attached before the view is added to the window, so the first touch
        // already reaches touchDotListener.
        touchDotView = new TouchDotView(context);

        touchDotView.setOnTouchDotViewListener(touchDotListener);
        ImageView imgLauncher = touchDotView.getTouchDotImageView();

        int dotDiameterPx = settings.getTouchDotSize();
        // The image is loaded at the configured diameter in pixels.
        AppUtils.loadTouchDotImage(context, imgLauncher, dotDiameterPx);
    }

    /**
     * Dereferences touchDotView, so it needs the dot to have been built by showTouchDot. It
     * re-applies the image size and transparency after settings change.
     */
    public void refreshTouchDot(){
        ImageView imgLauncher = touchDotView.getTouchDotImageView();

        int dotDiameterPx = settings.getTouchDotSize();
        AppUtils.loadTouchDotImage(context, imgLauncher, dotDiameterPx);

        imgLauncher.setImageAlpha(settings.getTouchDotTransparency());
    }

    // method to create MenuView.
    private void createMenu() {
        // Each call builds a new MenuView, wiring the listener first and then loading the layout,
        // settings and favourites in that order.
        menuView = new MenuView(context);
        menuView.setOnKeyClickListener(menuListener);
        menuView.populateMainLayout();
        menuView.loadSettings();
        menuView.loadFavorites();

        // In state 2 there is nothing else to take down. In state 1 the dot is removed, and in
        // state 3 the notification is cancelled.
        if (state == 2)
            return;
        if (state == 1) {
            windowManager.removeView(touchDotView);
        } else if (state == 3) {
            notificationManager.cancel(MainAppService.notificationId);
        }
    }

    // method to execute some action
    private void executeAction(ShortcutItem item) {
        // The item value is parsed as an int on each check, so a non-numeric value throws
        // NumberFormatException out of this method. Value 25 opens the menu, 0 does nothing and 26
        // swaps the dot for the notification.
        if (Integer.parseInt(item.getValue()) == 25) {
            showMenu(null, 0, 0);
            return;
        } else if (Integer.parseInt(item.getValue()) == 0) {

            return;
        } else if (Integer.parseInt(item.getValue()) == 26) {
            showNotification();
            return;
        }

        // From Android M on, each failed permission check opens the matching screen and returns
        // without running the action, so the user must trigger it again. FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a non-activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // these actions need permission to write system settings
            if ((Integer.parseInt(item.getValue()) == 13
                    || Integer.parseInt(item.getValue()) == 12
                    || Integer.parseInt(item.getValue()) == 15
                    || Integer.parseInt(item.getValue()) == 7
                    || Integer.parseInt(item.getValue()) == 4
                    || Integer.parseInt(item.getValue()) == 9)
                    && !Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            // Id 6 needs write-settings access only when the screensaver option is enabled and a
            // screensaver is available.
            if (settings.isShowScreensaver() && AppUtils.isScreenSaverAvailable(context.getApplicationContext())
                    && Integer.parseInt(item.getValue()) == 6 && !Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            // Id 5 needs notification policy access; if the manager is null, the check is skipped
            // and the action runs.
            if (Integer.parseInt(item.getValue()) == 5) {
                NotificationManager n = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (n != null && !n.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            // Ids 10 and 24 need the camera permission, and id 21 needs storage. Both are
            // requested through CheckPermissionActivity using the PERMISSION_EXTRA key.
            if ((Integer.parseInt(item.getValue()) == 10 || Integer.parseInt(item.getValue()) == 24)
                    && !CheckPermissionActivity.hasCameraPermission(context)) {
                Intent intent = new Intent(context, CheckPermissionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("PERMISSION_EXTRA", "CAMERA");
                context.startActivity(intent);
                return;
            }
            if (Integer.parseInt(item.getValue()) == 21 && !CheckPermissionActivity.hasStoragePermission(context)) {
                Intent intent = new Intent(context, CheckPermissionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("PERMISSION_EXTRA", "STORAGE");
                context.startActivity(intent);
                return;
            }


        }


        // Called with a null view and position 0 because a dot gesture has no menu cell behind it.
        ShortcutItem.performAction(context, null, 0, item);
    }

    // method to handle click event of menu items.
    private void handleMenuItemClick(View v, int position, ShortcutItem item) {
        // Type 1 launches an app, type 2 runs an action, and type 3 navigates between menu panels;
        // any other type is ignored.
        switch (item.getType()) {
            case 1:
                // The value must split on ':' into exactly two parts, a package and an activity
                // class name. Anything else, or an empty value, returns without closing the menu.
                String packageInfo = item.getValue();
                if(AppUtils.isEmpty(packageInfo))
                    return;
                String[] packageNames = packageInfo.split(":");
                if (packageNames != null && packageNames.length == 2) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setComponent(new ComponentName(packageNames[0], packageNames[1]));
                    context.getApplicationContext().startActivity(i);
                    // Restoring the dot after the launch also dismisses the menu, because state is
                    // 2 here.
                    showTouchDot();
                    break;
                }
                return;
            case 2:
                // Id 14 sets state 1 before dismissing, so the dismiss listener does not re-add
                // the dot. The action below still runs.
                if (Integer.parseInt(item.getValue()) == 14) {
                    state = 1;
                    if (menuDialog != null) {

                        menuDialog.dismiss();
                    }
                } else if (Integer.parseInt(item.getValue()) == 8
                        || Integer.parseInt(item.getValue()) == 11
                        || Integer.parseInt(item.getValue()) == 6
                        || Integer.parseInt(item.getValue()) == 21
                        || Integer.parseInt(item.getValue()) == 23
                        || Integer.parseInt(item.getValue()) == 22
                        || Integer.parseInt(item.getValue()) == 1
                        || Integer.parseInt(item.getValue()) == 2
                        || Integer.parseInt(item.getValue()) == 3
                        || Integer.parseInt(item.getValue()) == 16

                        ) {
                    // For the listed ids, the dot replaces the menu before the action runs.
                    showTouchDot();
                } else if (Integer.parseInt(item.getValue()) == 20) {
                    if (item.getValue() != null) {
                        if (Integer.parseInt(item.getValue()) == 20) {
                            // Id 20 spins the cell's first child and hides its second child until
                            // the spin ends; v must be a ViewGroup with at least two children.
                            Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    ((ViewGroup) v).getChildAt(1).setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ((ViewGroup) v).getChildAt(1).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            ((ViewGroup) v).getChildAt(0).startAnimation(rotateAnim);
                        }
                    }
                }

                // These checks mirror executeAction, but most branches also restore the dot,
                // closing the menu, before returning. Here only id 10 is checked for the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // these actions need permission to write system settings
                    if ((Integer.parseInt(item.getValue()) == 13
                            || Integer.parseInt(item.getValue()) == 12
                            || Integer.parseInt(item.getValue()) == 15
                            || Integer.parseInt(item.getValue()) == 7
                            || Integer.parseInt(item.getValue()) == 4
                            || Integer.parseInt(item.getValue()) == 9)
                            && !Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + context.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        showTouchDot();
                        return;
                    }
                    if (settings.isShowScreensaver() && AppUtils.isScreenSaverAvailable(context.getApplicationContext())
                            && Integer.parseInt(item.getValue()) == 6 && !Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + context.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    if (Integer.parseInt(item.getValue()) == 5) {
                        NotificationManager n = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (n != null && !n.isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            showTouchDot();
                            return;
                        }
                    }
                    if (Integer.parseInt(item.getValue()) == 10 && !CheckPermissionActivity.hasCameraPermission(context)) {
                        Intent intent = new Intent(context, CheckPermissionActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("PERMISSION_EXTRA", "CAMERA");
                        context.startActivity(intent);
                        showTouchDot();
                        return;
                    }
                    if (Integer.parseInt(item.getValue()) == 21 && !CheckPermissionActivity.hasStoragePermission(context)) {
                        Intent intent = new Intent(context, CheckPermissionActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("PERMISSION_EXTRA", "STORAGE");
                        context.startActivity(intent);
                        return;
                    }
                }

                // Gets the clicked cell and its position, unlike the dot path in executeAction.
                ShortcutItem.performAction(context, v, position, item);

                // After ids 5, 13, 12 and 15 the main and settings icons are redrawn to show the
                // new state. The adapter is refreshed after every type 2 action.
                if (Integer.parseInt(item.getValue()) == 5 || Integer.parseInt(item.getValue()) == 13 || Integer.parseInt(item.getValue()) == 12
                        || Integer.parseInt(item.getValue()) == 15) {
                    menuView.updateMainIcons();
                    menuView.updateSettingIcons();
                }
                menuView.refreshAdapter();
                break;
            case 3:
                handleMenuCommand(v, item.getValue());
                break;
            default:
                break;
        }
    }

    private void handleMenuCommand(View view, String value) {
        // An empty value is ignored. Otherwise 17 opens the settings panel, 18 the favourites
        // panel and 19 the main panel, and other numbers do nothing.
        if (AppUtils.isEmpty(value)) {
            return;
        }
        switch (Integer.parseInt(value)) {
            case 17:
                menuView.showPanel(2);
                menuView.showSettingAfterLayout(view);
                break;
            case 18:
                menuView.showPanel(3);
                menuView.showFavorAfterLayout(view);
                break;
            case 19:
                menuView.returnToMain();
                break;
            default:
                break;
        }
    }

    // method to show notification when the touch dot is disabled.
    private void showNotification() {
        // dismiss clears the current display and sets state 0. Setting 3 afterwards lets
        // showTouchDot or dismiss later cancel this notification.
        dismiss();
        state = 3;
        String title = context.getString(R.string.touch_dot_is_here_title);
        String text = context.getString(R.string.str_notification_back_screen);
        /* Creating an Intent */
        Intent intent = new Intent(context, MainAppService.class).setAction("com.zendevel.easytouchpro.assistive_notify_action");
        // Tapping the notification starts MainAppService with the custom action rather than an
        // activity. FLAG_UPDATE_CURRENT reuses any matching pending intent and updates its extras.
        PendingIntent morePending = PendingIntent.getService(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        /* Creating an Notification Manager*/
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Oreo notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before posting. It uses minimum
            // importance with no lights, vibration or badge, and it is re-created on each call.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel("ZendeVel_ID", "ZendeVel", importance);
            mChannel.setDescription("This is ZendeVel channel");
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }


        // The builder uses the same channel id created above, and the launcher bitmap is scaled to
        // size_notification on both sides.
        Notification notification = new NotificationCompat.Builder(context, "ZendeVel_ID")
                /*Set ticker text*/
                .setTicker(title)
                /*Set title text*/
                .setContentTitle(title)
                /*Add message body*/
                .setContentText(text)
                /*Set icon*/
                .setSmallIcon(R.drawable.ic_small_notification)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) context.getResources().getDimension(R.dimen.size_notification), (int) context.getResources().getDimension(R.dimen.size_notification), true))
                /*Set intent to start the service when clicked*/
                .setContentIntent(morePending)
                /*Make that notification can't be deleted unless user remove service*/
                .setOngoing(true)
                .build();

        // FLAG_NO_CLEAR together with setOngoing keeps the notification through clear-all. It is
        // posted under MainAppService.notificationId, the id that dismiss and showTouchDot cancel.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        /* Send notification */
        this.notificationManager.notify(MainAppService.notificationId, notification);

    }

    private void snapToEdge(final View view, final int xDes, final int yDes) {

        // A dot already flush with the left or right edge only has its position saved. On a
        // 1080x1920 screen with a 100 px dot, it goes to the bottom when y > 1728 - 100 = 1628 and
        // 108 < x < 972 - 100 = 872, and to the top when y < 192 within the same x band. Otherwise
        // it goes to the side holding its centre: x = 300 gives 350 <= 540, so left.
        if (xDes == 0 || xDes == screenSize.x - view.getWidth()) {
            settings.setTouchDotPosition(xDes, yDes);
        } else if (yDes > (screenSize.y * 9 / 10) - (view.getHeight()) && xDes > (screenSize.x * 1 / 10) && xDes < (screenSize.x * 9 / 10) - view.getWidth()) {
            //bottom animation
            animateDot(3, view, xDes, yDes);
            return;
        } else if (yDes < (screenSize.y * 1 / 10) && xDes > (screenSize.x * 1 / 10) && xDes < (screenSize.x * 9 / 10) - view.getWidth()) {
            //top animation
            animateDot(4, view, xDes, yDes);

        } else if (view.getWidth() / 2 + xDes <= ((screenSize.x) / 2)) {
            //left animation
            animateDot(1, view, xDes, yDes);
        } else if (view.getWidth() / 2 + xDes > ((screenSize.x) / 2)) {
            //right animation
            animateDot(2, view, xDes, yDes);
        }
    }

    /**
     * Shows the dot at its full configured alpha now, then dims it after 2 seconds. An alpha above
     * 45 drops to 85 (200 becomes 85), while 45 or less stays as it is (30 stays 30). Only
     * onFinish matters; the 5 ms ticks do nothing.
     */
    private void fadeTouchDot(final View view) {
        int alpha = settings.getTouchDotTransparency();
        ((ImageView) view).getDrawable().setAlpha(alpha);

        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new CountDownTimer(2000, 5) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ((ImageView) view).getDrawable().setAlpha(alpha > 45 ? 85 : alpha);
            }
        }.start();
    }

    // edge: 1 = left, 2 = right, 3 = bottom, 4 = top
    private void animateDot(final int edge, final View view, final int x, int y) {
        // Both axes are animated together through the named holders posX and posY; the axis that
        // does not move runs from its value to itself.
        PropertyValuesHolder xHolder = null;
        PropertyValuesHolder yHolder;

        switch (edge) {
            case 1:
                xHolder = PropertyValuesHolder.ofInt("posX", x, 0);
                yHolder = PropertyValuesHolder.ofInt("posY", y, y);
                break;

            case 2:
                // The right edge is the screen width minus the dot width, so the dot ends fully on
                // screen; the bottom edge in case 3 uses the height the same way.
                xHolder = PropertyValuesHolder.ofInt("posX", x, screenSize.x - (view.getWidth()));
                yHolder = PropertyValuesHolder.ofInt("posY", y, y);
                break;
            case 3:
                xHolder = PropertyValuesHolder.ofInt("posX", x, x);
                yHolder = PropertyValuesHolder.ofInt("posY", y, screenSize.y - (view.getHeight()));
                break;
            case 4:
                xHolder = PropertyValuesHolder.ofInt("posX", x, x);
                yHolder = PropertyValuesHolder.ofInt("posY", y, 0);
                break;
            default:
                yHolder = null;
                break;

        }

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(xHolder, yHolder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes into the shared dotParams, but the window is updated only
                // while the view is still shown. A dot removed mid-animation therefore keeps the
                // final values for its next addView.
                dotParams.x = (Integer) animation.getAnimatedValue("posX");
                dotParams.y = (Integer) animation.getAnimatedValue("posY");

                if (view != null && view.isShown())
                    windowManager.updateViewLayout(view, dotParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The final position is saved only when the animation ends, so it survives the
                // next show(), which reloads it from settings.
                settings.setTouchDotPosition(dotParams.x, dotParams.y);
            }
        });
        // The slide to the edge lasts 250 ms.
        animator.setDuration(250L);
        animator.start();
    }

}
