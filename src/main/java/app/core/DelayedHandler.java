/*
 * A main-looper Handler that keeps one Slot per message id (what), holding a callback, an owner
 * token, an active flag and an optional period and repeat count. Messages run the slot's callback
 * only while the slot exists and is active, and periodic slots queue their next message after each
 * run. register and registerPeriodic only set up a slot; postAfter, sendAfter, resend and
 * startPeriodic queue messages and re-activate it; deactivate and removeByToken stop it.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public class DelayedHandler extends Handler {
    public class Slot {
        public Callback callback;
        public Object token;
        public boolean active = true;
        /**
         * A period of zero or less means one-shot: resend does nothing and handleMessage never
         * requeues.
         */
        public long period = -1;
        /**
         * Negative means repeat without limit; a positive count is decremented per run and
         * requeuing stops at zero, so 2 gives exactly two runs.
         */
        public int remaining = -1;
    }

    public static DelayedHandler instance = null;
    public SparseArray<Slot> slots = new SparseArray<>();

    public static DelayedHandler getInstance() {
        if (instance == null) {
            instance = new DelayedHandler();
        }
        return instance;
    }

    public DelayedHandler() {
        super(Looper.getMainLooper());
    }

    public void register(Object token, int what, Callback callback) {
        Slot s = new Slot();
        s.callback = callback;
        s.token = token;
        // Drops messages already queued for this id so they cannot reach the new callback.
        removeMessages(what);
        slots.put(what, s);
    }

    public void removeByToken(Object token) {
        if (token == null) return;
        // Ids are collected first because removing from the SparseArray while walking it by
        // position would shift entries and skip some.
        Set<Integer> todo = new HashSet<>();
        for (int i = 0; i < slots.size(); i++) {
            Slot s = slots.valueAt(i);
            if (token.equals(s.token)) {
                todo.add(slots.keyAt(i));
            }
        }
        for (int what : todo) {
            removeMessages(what);
            slots.remove(what);
        }
    }

    public void activate(int what) {
        Slot s = slots.get(what);
        if (s == null) return;
        s.active = true;
    }

    public void deactivate(int what) {
        // Queued messages are dropped, and any later message for this id is ignored by
        // handleMessage until activate runs.
        removeMessages(what);
        Slot s = slots.get(what);
        if (s == null) return;
        s.active = false;
    }

    public void postAfter(int what, long delayMillis) {
        // At most one message per id stays queued: a new post replaces the pending one.
        removeMessages(what);
        activate(what);
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void sendAfter(Message msg, long delayMillis) {
        removeMessages(msg.what);
        activate(msg.what);
        sendMessageDelayed(msg, delayMillis);
    }

    public void startPeriodic(Object token, int what, long period, Callback callback) {
        Slot s = new Slot();
        s.callback = callback;
        s.token = token;
        s.period = period;
        removeMessages(what);
        slots.put(what, s);
        // The first run comes one period after this call, not immediately.
        resend(what);
    }

    public void resend(int what) {
        Slot s = slots.get(what);
        if (s == null) return;
        if (s.period > 0) {
            removeMessages(what);
            activate(what);
            sendEmptyMessageDelayed(what, s.period);
        }
    }

    public static Message newMessage(int what, Object obj) {
        // Targets the singleton, so a message sent through sendAfter dispatches back here.
        return Message.obtain(getInstance(), what, obj);
    }

    public void registerPeriodic(Object token, int what, long period, Callback callback) {
        Slot s = new Slot();
        s.callback = callback;
        s.token = token;
        s.period = period;
        removeMessages(what);
        slots.put(what, s);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Slot s = slots.get(msg.what);
        if (s == null || s.callback == null || !s.active) return;
        // The count is lowered before the callback runs, so the callback sees the runs still left.
        if (s.remaining > 0) {
            s.remaining -= 1;
        }
        s.callback.handleMessage(msg);
        // Requeued even if the callback deactivated or removed the slot; that message is then
        // dropped on arrival.
        if (s.period > 0 && s.remaining != 0) {
            sendEmptyMessageDelayed(msg.what, s.period);
        }
    }

    /**
     * Returns the first id in [start, start+count) with no slot, or -1: start 100, count 3, with
     * 100 and 101 taken, gives 102.
     */
    public int findFreeId(int start, int count) {
        for (int i = start; i < start + count; i++) {
            Slot s = slots.get(i);
            if (s == null) return i;
        }
        return -1;
    }
}
