package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.location.LocationRequest;
import com.lordelio.Beck_Group_88.BtService;
import com.lordelio.Beck_Group_88.DeviceListActivity;
import com.lordelio.Beck_Group_88.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Kind 0 expects a DeviceListActivity as its target and runs a location settings check. Every
 * other kind expects a MainActivity and closes it. A mismatched activity throws
 * ClassCastException.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(Activity activity, int k) {
        kind = k;
        target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DeviceListActivity activity = ((DeviceListActivity) target);

                // Low power location request with a one week interval, used for the settings check
                LocationRequest lr = new LocationRequest();
                lr.j = true;
                // 604800000 ms is one week: 7 × 24 × 3600 × 1000.
                LocationRequest.k(604800000L);
                lr.c = 604800000L;
                if (!lr.e) {
                    lr.d = (long) (604800000L / 6.0);
                }
                LocationRequest.k(604800000L);
                lr.e = true;
                lr.d = 604800000L;
                lr.b = LocationRequest.PRIORITY_LOW_POWER;
                ArrayList<LocationRequest> lrs = new ArrayList<LocationRequest>();
                lrs.add(lr);

                e1.c_2<e1.a_2.d.c_2> lservice = new r1.f_2(activity);

                r1.b_2 lrequest = new r1.b_2(lrs, false, false, null);

                f1.k_2.a_2 LSR = new f1.k_2.a_2<>(null);
                LSR.a = new androidx.lifecycle.p(lrequest, 4);
                LSR.d = 2426;

                android.support.v4.media.a_2 lsres = lservice.b(0, LSR.a());

                ActivityHolder locToolCtx = new ActivityHolder(activity);

                u1.l_2 ltoolTask = (u1.l_2) lsres;

                Executor executor = u1.e_2.a;

                // The success and failure listeners each get their own ActivityHolder wrapping the
                // same activity.
                u1.i_2 successListener = new u1.i_2<>(executor, locToolCtx);
                ltoolTask.b.b(successListener);
                u1.l_2.a_2.i(activity).j(successListener);

                ltoolTask.t();

                ActivityHolder locToolCtx2 = new ActivityHolder(activity);

                u1.h failureListener = new u1.h<>(executor, locToolCtx2);
                ltoolTask.b.b(failureListener);
                u1.l_2.a_2.i(activity).j(failureListener);

                ltoolTask.t();

                // The dialog is cancelled only after both listeners are attached.
                dialog.cancel();

                break;
            default:
                MainActivity activity2 = ((MainActivity) target);
                dialog.cancel();
                BtService service = MainActivity.btService;
                // The service is stopped only when it exists and a device name is set; the
                // activity finishes either way.
                if (service != null && MainActivity.deviceName != null) {
                    service.stop();
                }

                activity2.finish();

                break;
        }
    }
}
