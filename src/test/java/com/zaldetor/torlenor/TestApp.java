package com.zaldetor.torlenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlenor.user2.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Test helper: starts the replacement service and runs the main looper until Volley's replies are in. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the service once per JVM, and forgets the screens of earlier tests: Robolectric keeps the app's statics,
     * so screens that an earlier test left open would still take events from the app-wide bus.
     */
    public static void startService() {
        service.Service.start(Integer.getInteger("service.port", 18080));
        try {
            Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((java.util.Map<?, ?>) handlers.get(EventBusFactory.GLOBAL)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until every request that MyVolley queued has been answered. */
    public static void settle() {
        waitFor(() -> pendingRequests() == 0);
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RequestQueue queue() throws ReflectiveOperationException {
        Field queueField = MyVolley.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        return (RequestQueue) queueField.get(null);
    }

    /** Runs the action with the app's requests held back, as on a slow network, then lets them go. */
    public static void held(Runnable action) {
        try {
            queue().stop();
            action.run();
            queue().start();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int pendingRequests() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue());
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the action while the service can't be reached, as when the network fails, then brings the service back. */
    public static void offline(Runnable action) {
        try {
            Field field = service.Service.class.getDeclaredField("server");
            field.setAccessible(true);
            HttpServer down = (HttpServer) field.get(null);
            down.stop(0);
            action.run();
            settle();
            Method handle = service.Service.class.getDeclaredMethod("handle", HttpExchange.class);
            handle.setAccessible(true);
            HttpServer up = HttpServer.create(down.getAddress(), 0);
            up.createContext("/service", exchange -> {
                try {
                    handle.invoke(null, exchange);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
            up.start();
            field.set(null, up);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the list's load-more footer while the network fails, then once more when it is back. */
    public static void loadMoreAfterAFailure(View list) {
        offline(() -> list.findViewById(R.id.footer_layout).performClick());
        list.findViewById(R.id.footer_layout).performClick();
        settle();
    }

    /** Taps call in the latest dialog and returns the number it dialled from the given screen, after the one it showed. */
    public static String dialled(Activity from) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.phone)).getText().toString();
        dialog.findViewById(R.id.call).performClick();
        return shown + " " + shadowOf(from).getNextStartedActivity().getDataString();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates the services that the app asked to start, as Android would. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
    }

    /** The SMS code that the service issued to this mobile (it prints it; there is no SMS gateway here). */
    public static String smsCode(String mobile) {
        try {
            Field codes = service.Service.class.getDeclaredField("codes");
            codes.setAccessible(true);
            return (String) ((java.util.Map<?, ?>) codes.get(null)).get(mobile);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the service directly, to set the stage for a test: form POST when params are given, else GET. */
    public static org.json.JSONObject call(String url, String token, String... params) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (token != null) {
                c.setRequestProperty(com.zaldetor.torlenor.api.HttpApi.HEADER_X_AUTH_TOKEN, token);
            }
            if (params.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < params.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                            .append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            String text = new String(c.getInputStream().readAllBytes(), "UTF-8");
            org.json.JSONObject json = new org.json.JSONObject(text);
            json.put("token", c.getHeaderField(com.zaldetor.torlenor.api.HttpApi.HEADER_X_AUTH_TOKEN));
            return json;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user through the service and returns its token. */
    public static String register(String mobile, String nickname) {
        call(com.zaldetor.torlenor.api.HttpApi.URL_REQUEST_SMS, null, "mobile", mobile);
        return call(com.zaldetor.torlenor.api.HttpApi.URL_USER_REGISTER, null, "mobile", mobile, "nickname", nickname,
                "password", "123456", "vcode", smsCode(mobile)).optString("token");
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each shown view as a line: its class, id name and text, indented by depth. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
