/*
 * Drives one MainActivity under Robolectric and reads its screen back. AsyncTasks run inline, but
 * what they and the lifecycle post waits on the paused main looper, so callers settle or idle it
 * before reading. tap and touch find buttons by their label text in the view tree, and screen
 * joins the readers' results into one printable report.
 */
package com.dradevik.mcpevassaraider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for MainActivity under Robolectric, used by the start (AppStart) and the tests:
 * launches the activity through its lifecycle, runs its main looper and background tasks, taps,
 * and reads what the screen shows.
 */
class AppHost {

    /**
     * The worlds folder on external storage, where a downloaded map is unpacked; screen lists its
     * contents only once it exists.
     */
    static File worlds() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppHost() {
        // The app's AsyncTasks run as soon as they are started; their results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start, resume and visible, so work posted
        // during those steps is still queued when the constructor returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper for a second, so that the splash delay passes and Picasso delivers. */
    void settle() {
        // Twenty rounds of 50 ms looper time make one second on the looper clock; the 20 ms real
        // sleeps give other threads wall time to post results for the next round to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps one of: info, install, download, retry, back, ok, rate, share. */
    void tap(String what) {
        // back and retry skip the label lookup: back goes straight to the activity, and retry is
        // found by its view id.
        switch (what) {
            case "back":
                activity.onBackPressed();
                break;
            case "retry":
                activity.findViewById(R.id.vassaraider_retry).performClick();
                break;
            case "ok":
            case "rate":
            case "share":
                Dialog open = dialog();
                if (!(open instanceof AlertDialog)) {
                    throw new IllegalStateException("no dialog with buttons is open for " + what);
                }
                ((AlertDialog) open).getButton(what.equals("share") ? DialogInterface.BUTTON_NEGATIVE
                        : DialogInterface.BUTTON_POSITIVE).performClick();
                // A dialog's button hands its click on through the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                break;
            default:
                // performClick reaches the button even when another view covers it; touch is the
                // way to test covering views.
                button(activity.getWindow().getDecorView(), activity.getString(buttonText(what))).performClick();
        }
    }

    /** Touches the middle of a button's place on the screen, as a finger would, whatever lies on top of it. */
    void touch(String what) {
        // The events go in at the decor view, so the topmost view at that point receives them
        // rather than the button itself.
        View view = button(activity.getWindow().getDecorView(), activity.getString(buttonText(what)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps a tap name to the string resource of the button's label, so lookups follow the app's
     * own wording; other names throw.
     */
    private static int buttonText(String what) {
        switch (what) {
            case "info":
                return R.string.vassaraider_info;
            case "install":
                return R.string.vassaraider_install;
            case "download":
                return R.string.vassaraider_download;
            default:
                throw new IllegalArgumentException("no such tap: " + what);
        }
    }

    /**
     * Depth-first search in child order for the first Button whose text equals the label, or null;
     * visibility is not checked, so a hidden button can be found.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE give false, and the parents' visibility is not
     * checked.
     */
    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean hasPicture(int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    /** The words on each banner bar that shows. */
    List<String> banners() {
        ViewGroup container = activity.findViewById(R.id.vassaraider_banners_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) container.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    /** The open dialog, or null. */
    Dialog dialog() {
        // Only the most recently shown dialog is checked; once it is dismissed this gives null
        // even if an earlier dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    String dialogText() {
        Dialog dialog = dialog();
        if (!(dialog instanceof AlertDialog)) {
            // A dialog that is no AlertDialog, such as a progress dialog, is reported by its
            // title; String.valueOf turns a missing title into "null".
            return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
        }
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText()
                + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** What the screen shows, one line a thing, for the start. */
    String screen() {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.vassaraider_splash, R.id.vassaraider_retry, R.id.screen_info, R.id.screen_install}) {
            out.append(activity.getResources().getResourceEntryName(id)).append(visible(id) ? ": shown\n" : ": hidden\n");
        }
        out.append("description: ").append(text(R.id.tv_description_main)).append('\n');
        out.append("product images hold a picture: ").append(hasPicture(R.id.iv_product_main))
                .append(", ").append(hasPicture(R.id.vassaraider_product)).append('\n');
        out.append("banner: ").append(banners()).append('\n');
        out.append("dialog: ").append(dialogText()).append('\n');
        out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // getNextStartedActivity takes the intent off the recorded queue, so each started activity
        // is reported once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            // A chooser carries the shared intent as EXTRA_INTENT, reported by its type and text;
            // any other intent is reported by its data URI.
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("started: ").append(intent.getAction()).append(' ').append(shared == null ? intent.getData()
                    : shared.getType() + " \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"").append('\n');
        }
        // list gives null while the folder does not exist, which leaves this line out.
        String[] worlds = worlds().list();
        if (worlds != null) {
            out.append("worlds folder ").append(worlds()).append(": ").append(Arrays.toString(worlds)).append('\n');
        }
        return out.toString();
    }
}
