/*
 * Runs the app's services inside the single Robolectric process and makes binding to them behave
 * like crossing a process boundary. Each hosted class gets one fixed Binder, held in processes,
 * which Robolectric hands to every bindService for that class. Transactions on it are forwarded to
 * the running service's own onBind binder, or fail with DeadObjectException while no service runs.
 * drive() repeatedly takes one queued start, then one queued stop, then runs the main looper, and
 * returns only when all three have nothing left. await() repeats drive() and checks a condition,
 * because the services also work on their own threads.
 */
package com.qiniu.upd.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, where all of the app's processes are one. Robolectric only
 * records the services the app starts and stops, and connects a bind to the binder registered for its
 * intent. So for each service class this registers a binder standing for the service's process: it hides
 * the local interface (calls are marshalled through Parcels, as between processes) and, once the service
 * exists, forwards to the binder of its onBind. {@link #drive()} creates and starts the services the app
 * asked for and destroys the ones it stopped.
 */
public class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadow = shadowOf(app);
    /**
     * Concurrent because target() reads it from whatever thread makes a binder call, while drive()
     * changes it on the test thread.
     */
    private final Map<String, ServiceController<? extends Service>> running = new ConcurrentHashMap<>();
    /**
     * Caches each service's onBind result and is guarded by its own lock. An entry is dropped when
     * the service is destroyed, so a restarted service is bound anew on the first call.
     */
    private final Map<String, IBinder> binders = new HashMap<>();
    /**
     * One binder per class, kept across service restarts, so a client's binder stays usable and
     * reaches whichever instance is current.
     */
    private final Map<String, IBinder> processes = new HashMap<>();
    /**
     * Shared across all services and never reset, so start ids run 1, 2, 3 across the whole host.
     */
    private int startId = 0;

    @SafeVarargs
    public ServiceHost(Class<? extends Service>... services) {
        // Android does not call onServiceDisconnected on unbindService; Robolectric does unless told.
        shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends Service> cls : services) {
            add(cls);
        }
    }

    /** Hosts one more service from now on (the services of the app's start come up first). */
    public void add(Class<? extends Service> cls) {
        IBinder process = process(cls.getName());
        processes.put(cls.getName(), process);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), process);
    }

    private Binder process(String name) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With no local interface, an AIDL stub's asInterface falls back to its Proxy, so
                // every call really goes through transact.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                IBinder target = target(name);
                if (target == null) {
                    // No running service means the call fails the way it does for a dead process,
                    // and clients take their disconnect path.
                    throw new DeadObjectException();
                }
                // Passes the same code, parcels and flags, so the service's stub unmarshals them
                // and writes the reply into the same reply parcel.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    /** The running service's own binder, from its onBind at the first call. */
    private IBinder target(String name) {
        synchronized (binders) {
            ServiceController<? extends Service> c = running.get(name);
            // onBind is called lazily, once per service lifetime, at the first transaction, with
            // an intent that names only the component.
            if (!binders.containsKey(name) && c != null) {
                binders.put(name, c.get().onBind(new Intent().setComponent(new ComponentName(app, name))));
            }
            return binders.get(name);
        }
    }

    /** Runs the app's service requests and the main looper's work until none is left. */
    public void drive() {
        while (true) {
            // Starts are handled before stops. After any one item the loop starts over, so
            // requests made while handling it are picked up too.
            Intent started = shadow.getNextStartedService();
            if (started != null) {
                start(started);
                continue;
            }
            Intent stopped = shadow.getNextStoppedService();
            if (stopped != null) {
                // A stop for a service that is not running or not hosted is consumed and ignored.
                ServiceController<? extends Service> c = running.remove(stopped.getComponent().getClassName());
                if (c != null) {
                    synchronized (binders) {
                        // The cached binder goes before destroy, so any call from then on gets
                        // DeadObjectException instead of reaching a destroyed service.
                        binders.remove(stopped.getComponent().getClassName());
                    }
                    c.destroy();
                }
                continue;
            }
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Returns only once both queues are empty and the looper has nothing due. Work that
            // service threads post later is left to await.
            if (main.isIdle()) {
                return;
            }
            main.idle();
        }
    }

    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = running.get(name);
        if (c == null) {
            if (!processes.containsKey(name)) {
                // Intents for classes that were never added are left alone, as Robolectric's own
                // record.
                return;
            }
            try {
                // The service is built with the first intent that asked for it, so that intent is
                // the one it is created with.
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, c);
            // Creating runs the main looper: clients bound before the service existed get connected.
            c.create();
        }
        // Robolectric queues the intents of bindService with the started ones; a bind-only intent
        // names just the component, a start carries the app's extras.
        if (intent.getExtras() != null) {
            // For example, two start intents with extras give onStartCommand ids 1 and 2, while a
            // bind-only intent creates the service but never calls onStartCommand.
            c.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** Drives until the condition holds; the services work on their own threads, so this waits up to 10 s. */
    public void await(BooleanSupplier condition) {
        // Uses the wall clock, not Robolectric's clock, because the time being waited on is real
        // thread work.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            drive();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // With 20 ms sleeps plus the time drive takes, the condition is checked at most
                // about 500 times before the 10 s limit.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The binder a client of this service gets (the service's "process"). */
    public IBinder binder(Class<? extends Service> cls) {
        // Returns null for a class that was never added.
        return processes.get(cls.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        // Throws NullPointerException when the service is not running at the moment.
        return (T) running.get(cls.getName()).get();
    }

    /** Stops every running service, as the system does at the end of a run. */
    public void stopAll() {
        // Iterates over a copy of the keys, because the drive that follows removes entries from
        // running.
        for (String name : new ArrayList<>(running.keySet())) {
            app.stopService(new Intent().setComponent(new ComponentName(app, name)));
        }
        // The stops are only queued by stopService; this drive destroys the services and drops
        // their binders.
        drive();
    }
}
