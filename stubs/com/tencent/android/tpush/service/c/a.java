// Plain stand-in for the Xinge push SDK (not served): the message manager that holds the SDK's
// reports to the app and sends them later, one ReportRunnable at a time on the main thread.
package com.tencent.android.tpush.service.c;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class a {

    private final List<Intent> pending = new ArrayList<Intent>();

    /** Queues a report broadcast, behind the runs asked for before. */
    public void a(final Intent report) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending.add(report);
            }
        });
    }

    /** Type 1 sends the pending reports, type 2 drops them. */
    public void a(Context context, int reportType) {
        new Handler(Looper.getMainLooper()).post(new ReportRunnable(this, context, reportType));
    }

    /** Sends the given reports, or every pending one when reports is null. */
    static void access$2700(a manager, Context context, List<Intent> reports) {
        if (reports == null) {
            reports = new ArrayList<Intent>(manager.pending);
            manager.pending.clear();
        }
        for (Intent report : reports) {
            context.sendBroadcast(report);
        }
    }

    /** Drops the pending reports; -1 names them all (no report here carries a message id). */
    static void access$2800(a manager, Context context, long msgId) {
        if (msgId == -1) {
            manager.pending.clear();
        }
    }
}
