/*
 * Stand-in for the analytics client: keeps what the app gives it (the application, lifecycle
 * starts and pauses, tracked actions and states with their data) in static records that can be
 * read back through the getters below, and sends nothing anywhere.
 */
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileCore {

    /** One tracked action or state: its name and a copy of its data (null when none was given). */
    public static final class Tracked {
        public final String name;
        public final Map<String, String> data;

        Tracked(String name, Map<String, String> data) {
            this.name = name;
            this.data = data == null ? null : Collections.unmodifiableMap(new HashMap<>(data));
        }

        @Override
        public String toString() {
            return name + (data == null ? "" : " " + data);
        }
    }

    private static Application application;
    private static boolean lifecycleRunning;
    private static int lifecycleStarts;
    private static int lifecyclePauses;
    private static final List<Tracked> lifecycleStartData = new ArrayList<>();
    private static final List<Tracked> actions = new ArrayList<>();
    private static final List<Tracked> states = new ArrayList<>();

    private MobileCore() {
    }

    public static synchronized void setApplication(Application app) {
        application = app;
    }

    public static synchronized void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
        lifecycleStarts++;
        lifecycleStartData.add(new Tracked("lifecycleStart", additionalContextData));
    }

    public static synchronized void lifecyclePause() {
        lifecycleRunning = false;
        lifecyclePauses++;
    }

    public static synchronized void trackAction(String action, Map<String, String> contextData) {
        actions.add(new Tracked(action, contextData));
    }

    public static synchronized void trackState(String state, Map<String, String> contextData) {
        states.add(new Tracked(state, contextData));
    }

    // ---- Read-back of what was recorded ----

    public static synchronized Application getApplication() {
        return application;
    }

    /** True between a lifecycleStart and the next lifecyclePause. */
    public static synchronized boolean isLifecycleRunning() {
        return lifecycleRunning;
    }

    public static synchronized int getLifecycleStartCount() {
        return lifecycleStarts;
    }

    public static synchronized int getLifecyclePauseCount() {
        return lifecyclePauses;
    }

    /** The data given to each lifecycleStart, in order. */
    public static synchronized List<Tracked> getLifecycleStarts() {
        return Collections.unmodifiableList(new ArrayList<>(lifecycleStartData));
    }

    public static synchronized List<Tracked> getTrackedActions() {
        return Collections.unmodifiableList(new ArrayList<>(actions));
    }

    public static synchronized List<Tracked> getTrackedStates() {
        return Collections.unmodifiableList(new ArrayList<>(states));
    }

    /** Forgets everything recorded (for tests that share the static state). */
    public static synchronized void clearRecords() {
        application = null;
        lifecycleRunning = false;
        lifecycleStarts = 0;
        lifecyclePauses = 0;
        lifecycleStartData.clear();
        actions.clear();
        states.clear();
    }
}
