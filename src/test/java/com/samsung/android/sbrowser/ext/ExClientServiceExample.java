/*
 * Drives the service's T2TTranslator from the command line under Robolectric. It fake-installs the
 * packages named in the packs property and registers a receiver that prints every result
 * broadcast. It then creates the service, takes the translator from its binder and runs each call
 * in the calls property by reflection. The words after a method name become its arguments, and
 * ArrayList parameters are split on commas. After each call the main looper is idled, so that
 * call's broadcasts print before its returned value.
 */
package com.samsung.android.sbrowser.ext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.sbrowser.ext.clientservice.T2TTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: plays the browser under Robolectric, the Android host. Installs the packages of
 * -Dpacks=PACKAGE,PACKAGE, binds ExClientService and runs -Dcalls="method arg ...; ...", printing
 * each broadcast as id -> [params] and each returned value.
 */
@RunWith(RobolectricTestRunner.class)
public class ExClientServiceExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With packs unset, splitting "" gives one empty entry, which isBlank skips, so nothing is
        // installed.
        for (String pack : System.getProperty("packs", "").split(",")) {
            if (!pack.isBlank()) {
                PackageInfo info = new PackageInfo();
                info.packageName = pack.trim();
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
        // The receiver is registered before the service exists, so no broadcast from creation or
        // from a call is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println(intent.getStringExtra(ExClientService.EXTRA_ID) + " -> "
                        + intent.getStringArrayListExtra(ExClientService.EXTRA_PARAMS));
            }
        }, new IntentFilter(ExClientService.ACTION_RESULT), Context.RECEIVER_EXPORTED);
        // create() runs onCreate, which builds the translator; onBind is called directly, so the
        // returned object is the in-process LocalBinder and the cast holds.
        ExClientService service = Robolectric.buildService(ExClientService.class).create().get();
        T2TTranslator translator = ((ExClientService.LocalBinder) service.onBind(new Intent())).getTranslator();

        for (String call : System.getProperty("calls", "").split(";")) {
            // The limit of 2 keeps everything after the method name together; stripLeading drops
            // the space that follows each ';'.
            String[] words = call.stripLeading().split(" ", 2);
            // An empty entry, such as the one after a trailing ';', has an empty name and is
            // skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            // The first public method with this name is taken, so for overloads the choice depends
            // on getMethods order; an unknown name throws NoSuchElementException and ends the run.
            Method method = Arrays.stream(T2TTranslator.class.getMethods())
                    .filter(m -> m.getName().equals(words[0])).findFirst().orElseThrow();
            Class<?>[] types = method.getParameterTypes();
            // The limit lets the last parameter keep its spaces, and copyOf pads missing words
            // with null; "translate t1 en ko Good morning" gives [t1, en, ko, "Good morning"].
            String[] given = Arrays.copyOf(words.length < 2 ? new String[0] : words[1].split(" ", types.length), types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // An ArrayList parameter gets the comma split, so "ko,fr" becomes [ko, fr]; other
                // parameters receive the word as it is.
                args[i] = types[i] == ArrayList.class ? new ArrayList<>(Arrays.asList(given[i].split(","))) : given[i];
            }
            Object returned = null;
            try {
                // An exception thrown inside the method arrives wrapped in
                // InvocationTargetException; its cause is printed and the remaining calls still
                // run.
                returned = method.invoke(translator, args);
            } catch (InvocationTargetException e) {
                System.out.println(words[0] + " threw " + e.getCause());
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Void methods return null through invoke, so only calls that return a non-null value
            // print a "returned" line.
            if (returned != null) {
                System.out.println(words[0] + " returned " + returned);
            }
        }
    }
}
