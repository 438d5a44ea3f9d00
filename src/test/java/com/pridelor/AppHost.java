/*
 * Drives the real app inside Robolectric from the command line. It launches the manifest's
 * launcher activity, replays the steps, and after each step dumps the visible texts and a PNG of
 * the top screen. It keeps its own stack of activity controllers and moves them through their
 * lifecycle itself. start pushes a screen or unwinds to an existing singleTask one. follow opens
 * what the app asked for and removes what finished. find and tap turn a name from a step into a
 * click, frame feeds the camera preview through DeviceCamera, and show and print produce the
 * output.
 */
package com.pridelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import stubs.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host here, Robolectric, from the manifest's launcher, then plays the
 * steps of -Dsteps, separated by ';': "tap NAME" taps the view with that id name or that text,
 * "wait SECONDS" lets the app run, "back" presses Back, and "page METHOD [ARGUMENT]" plays the
 * form page's script (the host runs none): it calls the page bridge's method, such as hideLoading
 * or GotoSubmitData with the page's JSON, and "frame [TEXT]" plays the camera: it hands the
 * preview a frame holding a QR code of the text, or a blank one. The backend stand-in runs in-process. After the start
 * and after each step it prints the screen's texts and saves it as target/screen-N.png. The test
 * run leaves it out:
 * mvn -q test -Dtest=AppHost -Dsteps="tap left_menu_sw; tap 今日典当"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { DeviceCamera.class, DeviceCamera.Encoder.class })
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	// The head is the screen on top; push, peek and pop all work there.
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	// Number of the next screenshot; show uses it for the file name, then moves it on, so the
	// start screen is screen-0.
	private int shots;
	// Toast count seen at the last show, so each toast is printed once.
	private int toasts;
	// Surfaces whose creation callbacks have already run, so frame announces each surface only
	// once.
	private final Set<SurfaceView> surfaces = new HashSet<SurfaceView>();

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a phone with a card
		new Backend(Backend.PORT);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		follow();
		show("start");
		for (String step : System.getProperty("steps", "wait 3").split(";")) {
			step = step.trim();
			// Everything after the first space is the argument, so a page step keeps the spaces
			// inside its JSON; a step with no space gets an empty argument.
			String arg = step.indexOf(' ') < 0 ? "" : step.substring(step.indexOf(' ') + 1).trim();
			if (step.startsWith("tap")) {
				tap(find(top().getWindow().getDecorView(), arg));
			} else if (step.startsWith("wait")) {
				// Each round sleeps 20ms of real time and moves the looper on 100ms. So "wait 3"
				// runs 30 rounds: 3 seconds of app time in at least 0.6 seconds of real time.
				for (int i = 0; i < Double.parseDouble(arg) * 10; i++) {
					Thread.sleep(20);// the network's answers come in real time
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
			} else if (step.equals("back")) {
				top().onBackPressed();
			} else if (step.startsWith("frame")) {
				frame(arg.isEmpty() ? null : arg);
			} else if (step.startsWith("page")) {
				// Splits at the first space only, so the argument may hold spaces. The method is
				// looked up by exact public name, with no parameters or with a single String.
				String[] call = arg.split(" ", 2);
				Object page = shadowOf((WebView) find(top().getWindow().getDecorView(), WebView.class)).getJavascriptInterface("jsObj");
				if (call.length == 1) {
					page.getClass().getMethod(call[0]).invoke(page);
				} else {
					page.getClass().getMethod(call[0], String.class).invoke(page, call[1]);
				}
			}
			// A step of an unknown kind does nothing, but the screen is still followed and shown.
			follow();
			show(step);
		}
	}

	/** Plays the camera: the screen's surface comes up, then the preview gets a frame holding a QR code of the text, or none. */
	private void frame(String text) throws Exception {
		// Needs a SurfaceView on the top screen. Its holder callbacks fire only the first time
		// this surface is seen. DeviceCamera.previewing must be set by the time of the next lines,
		// which means some preview has started.
		SurfaceView surface = (SurfaceView) find(top().getWindow().getDecorView(), SurfaceView.class);
		if (surfaces.add(surface)) {
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
			}
		}
		// Builds the frame at the preview size the camera currently reports, so its dimensions
		// agree with what the app set.
		Camera.Size size = DeviceCamera.previewing.getParameters().getPreviewSize();
		ShadowCamera camera = shadowOf(DeviceCamera.previewing);
		camera.invokePreviewCallback(DeviceCamera.frame(text, size.width, size.height));
		System.out.println("  (camera " + (camera.isPreviewing() ? "previewing" : "stopped") + ")");
	}

	private Activity top() {
		return stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		// The class named by the component is loaded directly, so only explicit intents reach
		// here; follow keeps the others out.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// A singleTask screen is reused when an instance is already on the stack. For every other
		// launch mode, a new instance is pushed even if one exists.
		if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (ActivityController<? extends Activity> c : stack) {
				if (c.get().getClass() == type) {// the screens above it close, it gets the intent
					while (stack.peek() != c) {
						stack.pop().pause().stop().destroy();
					}
					c.newIntent(intent).resume();
					return;
				}
			}
		}
		// The covered screen is only paused, not stopped; setup() takes the new one through
		// create, start and resume.
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Opens what the app started and closes what it finished, as the system would. */
	private void follow() throws Exception {
		// Runs queued main-thread work first, so startActivity calls made by that work are
		// recorded before the queue is drained.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// A screen may start another while it is being set up, so launches are taken one by one,
		// idling in between, until none are left.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Implicit intents, such as a request for a system camera or picker, have no
			// component; they are only printed.
			if (next.getComponent() == null) {
				System.out.println("  (system screen: " + next + ")");
			} else {
				start(next);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		ActivityController<? extends Activity> top = stack.peek();
		// Walks a copy because screens are removed during the walk. The size check keeps at least
		// one screen, so top() always has something, even when the last one is finishing.
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
			if (stack.size() > 1 && c.get().isFinishing()) {
				stack.remove(c);
				c.pause().stop().destroy();
			}
		}
		// Resumes whatever is now on top, but only when the top changed, for example after the
		// screen above it finished.
		if (stack.peek() != top) {
			stack.peek().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The shown view with that id name, that text, or of that class. */
	private View find(View view, Object name) {
		// Depth-first search, parents before children, and the first match wins. A String matches
		// the id name or a TextView's full text, a Class matches only that exact class, and only
		// shown views count.
		if (view.isShown() && (name.equals(idName(view)) || name.equals(view.getClass())
				|| view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Walks up from the view to the first ancestor that has a click listener and clicks it. If
	// instead it reaches a row whose parent is an AdapterView, the list gets an item click at that
	// row's position. A null view, or no match before the root, does nothing.
	private void tap(View view) {
		// a list row that only its list listens to
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private String idName(View view) {
		// Only ids whose top byte is 0x7f get a name; unset and generated ids give null, so
		// getResourceEntryName is asked only about the others.
		return view.getId() > 0 && view.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : null;
	}

	private void show(String step) throws Exception {
		View decor = top().getWindow().getDecorView();
		// the host draws no frames of its own: this one runs the views' animations up to now
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// Draws the whole decor view into a fresh bitmap of its size; the native graphics mode
		// makes these real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen-" + shots + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Idles after drawing, so anything the draw posted runs before the texts are printed.
		shadowOf(Looper.getMainLooper()).idle();
		// shots++ here names this screenshot and moves on to the next number.
		System.out.println("== " + step + " -> " + top().getClass().getSimpleName() + ", screen-" + shots++ + ".png");
		print(decor, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();// a dialog goes with the screen that showed it
		// Unwrapping the dialog's context gives the activity that created it, which must be the
		// top one; the dialog's text is read from tv_dialog_text.
		if (dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == top()) {
			System.out.println("  dialog: " + ((TextView) dialog.findViewById(R.id.tv_dialog_text)).getText());
		}
		// Prints a toast only if one was shown since the last screen, and then only the latest
		// when several came in between.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	// Prints shown views in tree order at one flat indent. A TextView with text prints as an
	// optional [id] and its text, and a leaf with an id but no text prints as [id]. A hidden view
	// hides its whole subtree.
	private void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (id == null ? "" : "[" + id + "] ") + ((TextView) view).getText());
		} else if (id != null && !(view instanceof ViewGroup)) {
			System.out.println(indent + "[" + id + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
