package com.zendatra.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.ui.HomeActivity;
import com.zendatra.healthy.utils.EncryptHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import healthserver.BackendStandIn;

/**
 * Runs the app as its host would: the backend stand-in on this machine (reached through the JVM's
 * HTTP proxy setting), the launcher activity, and the main looper until a screen has what it waits for.
 * The app's tests extend it: each test starts a fresh stand-in and ends with the app's process.
 */
public class AppHost {
    /** The main server's address, as the app names it. */
    public static final String MAIN = "http://s.healthserver.example:7072/LoveHealthMain/";

    private static BackendStandIn backend;

    @Before
    public void startHost() {
        startBackend();
    }

    @After
    public void endHost() throws Exception {
        endProcess();
    }

    /** Starts a fresh backend stand-in from the seed file and points the app's HTTP at it. */
    public static void startBackend() {
        startBackend(Paths.get("stubs/server/seed.json"));
    }

    /** The same, from another seed file. */
    public static void startBackend(Path seedJson) {
        stopBackend();
        backend = new BackendStandIn(seedJson);
        int port = backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** The app's statics that one process keeps: what a new process starts without. */
    private static final String[] PROCESS_STATE = {"application.UserInfoManager", "application.AppManager",
            "utils.CacheUtil", "utils.DialogUtils", "db.DBHelper", "find.dao.MedRemindDao", "find.utils.RemindUtils",
            "find.utils.MoodManager", "information.dao.HealthInfoDao", "messagecenter.MessageManager"};

    /** Stops the backend and ends the app's process state, so that the next test starts the app afresh. */
    public static void endProcess() throws Exception {
        stopBackend();
        for (String name : PROCESS_STATE) {
            for (Field field : Class.forName("com.zendatra.healthy." + name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppConfig.fisrtCheck = false;
        HomeActivity.current_type = 1;
    }

    /** Posts to the server at the URL as the app does (the parameters as encrypted JSON in the field P); returns the reply. */
    public static JsonObject post(String url, String json) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("P=" + URLEncoder.encode(EncryptHelper.Encrypt(json), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The user's health coins as the stand-in counts them. */
    public static int coins(String uid, String passwordMd5) throws Exception {
        return post(MAIN + "GetScoreCoinValue", "{\"uid\":\"" + uid + "\",\"password\":\"" + passwordMd5 + "\"}")
                .get("UserCoin").getAsInt();
    }

    /** Stores a user as LoginActivity does after a successful log-in. */
    public static void signIn(String uid, String phone, String passwordMd5) {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoEntityNew user = new UserInfoEntityNew();
        user.setUid(uid);
        user.setTelephone(phone);
        user.setPassword(passwordMd5);
        user.setUserStat("2");
        UserInfoManager.getInstance().saveLoginInfo(context, user);
        UserInfoManager.getInstance().setMainUser(context, user);
        UserInfoManager.getInstance().setAddAccountOk(context, user);
    }

    /** Starts the activity the manifest declares as the launcher. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The activity that `from` started last, checked to be of the class and started as the app would. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Waits for the next started activity of the class (others started meanwhile are passed over) and starts it. */
    public static <T extends Activity> T open(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        assertNotNull("started " + cls.getSimpleName(), found[0]);
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The activity that `from` started last, whatever its class, started as the app would. */
    public static Activity open(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Whether the activity shows a TextView holding this text within ten seconds. */
    public static boolean shows(Activity a, String text) {
        return waitFor(() -> texts(a).stream().anyMatch(t -> t.contains(text)));
    }

    /** Whether a toast holding this text was shown within ten seconds (plain or with a view of its own). */
    public static boolean toasted(String text) {
        return waitFor(() -> ShadowToast.showedToast(text) || shadowOf(RuntimeEnvironment.getApplication())
                .getShownToasts().stream().anyMatch(t -> t.getView() != null
                        && texts(t.getView()).stream().anyMatch(s -> s.contains(text))));
    }

    /** The first shown TextView under the view whose text, trimmed, is exactly this, or null. */
    public static TextView find(View v, String text) {
        return first(v, t -> t.trim().equals(text));
    }

    /** The first shown TextView under the view whose text holds this, or null. */
    public static TextView having(View v, String text) {
        return first(v, t -> t.contains(text));
    }

    private static TextView first(View v, Predicate<String> matches) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && matches.test(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = first(((ViewGroup) v).getChildAt(i), matches);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts of the activity's shown TextViews, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A picture as the document picker returns it: a content Uri of a provider registered here, which
     * serves a real PNG of the size in the colour.
     */
    public static Uri pickedPicture(String name, int width, int height, int color) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(PickedPictures.class, PickedPictures.AUTHORITY);
        return Uri.parse("content://" + PickedPictures.AUTHORITY + "/document/" + name);
    }

    /** The document provider behind pickedPicture: it opens the named file for reading. */
    public static class PickedPictures extends ContentProvider {
        static final String AUTHORITY = "com.android.providers.media.documents";

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Draws the activity's window to a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
