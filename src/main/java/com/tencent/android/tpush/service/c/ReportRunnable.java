/*
 * Runnable whose run method dispatches on reportType. Type 1 calls access$2700 on the manager with
 * a null argument, type 2 calls access$2800 with -1, and any other value only logs "unknown report
 * type".
 */
package com.tencent.android.tpush.service.c;

import android.content.Context;

class ReportRunnable implements Runnable
{

    public ReportRunnable(a manager, Context context, int reportType) {
        this.manager = manager;
        this.context = context;
        this.reportType = reportType;
    }

    final a manager;
    Context context;
    int reportType;

    @Override
    public void run() {
        switch(this.reportType){
            case 1:
                a.access$2700(this.manager, this.context, null);
                break;
            case 2:
                a.access$2800(this.manager, this.context, -1L);
                break;
            default:
                com.tencent.android.tpush.a.a.h("SrvMessageManager", "unknown report type");
                break;
        }
    }
}
