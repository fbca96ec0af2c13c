package app.testing;

import ffmpeg.runner.FFmpegRunner;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next, but gives each test a new
 * application: singletons that hold the old one, and bus subscribers of old screens, are dropped.
 */
public final class Statics {
    private Statics() {
    }

    public static void reset() {
        // The field names are read by reflection, so they must match the declarations exactly.
        ReflectionHelpers.setStaticField(FFmpegRunner.class, "instance", null);
        // The bus is reset as well, so subscribers of old screens do not receive this test's
        // events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
