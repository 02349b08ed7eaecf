/*
 * Checks for an update by sending request date032 through HttpTaskExecutor. On a response it
 * compares the server's version with the installed package's: by version code when that is
 * positive, otherwise by dotted version names compared number by number. Only a newer version
 * shows a dialog, whose positive button opens the download URL with ACTION_VIEW. The CallBack gets
 * updateFinsh after every response, whether or not a dialog appeared, and updateError when the
 * request fails. The one Context is used for the package lookup, the dialog and the startActivity
 * call.
 */
package com.lanravio.sevenlover.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.UpdateCheckResponse;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

/**
 * 检查更新 (date032). Only when the server names a version newer than the running app's is the user
 * offered the update (its package opens in the browser); otherwise nothing shows.
 */
public class UpdateManager {

    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * showDialog shows the loading dialog while the server is asked. callBack hears when the
     * check is done (updateFinsh) or could not be made (updateError).
     */
    public void update(boolean showDialog, final CallBack callBack, String userId) {
        Request request = new Request(new RequestHeader("date032", userId), null);
        HttpTaskExecutor.getInstance().execute(context, showDialog, request, null, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                // The data can be null; then no dialog is shown, but updateFinsh still fires.
                UpdateCheckResponse result = (UpdateCheckResponse) response.getData();
                if (result != null && isNewer(result)) {
                    showUpdateDialog(result);
                }
                if (callBack != null) {
                    callBack.updateFinsh();
                }
            }

            @Override
            public void onError(HttpError error) {
                if (callBack != null) {
                    callBack.updateError();
                }
            }
        });
    }

    /**
     * By version code when the server gives one, else by version name ("1.2.10" is newer than
     * "1.2.9").
     */
    private boolean isNewer(UpdateCheckResponse result) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, no update is offered.
            return false;
        }
        // A version code of 0 or below counts as absent, and the names decide instead.
        if (result.getVersion_code() > 0) {
            return result.getVersion_code() > info.versionCode;
        }
        return !TextUtils.isEmpty(result.getVersion_name()) && info.versionName != null
                && compareVersionNames(result.getVersion_name(), info.versionName) > 0;
    }

    private static int compareVersionNames(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        // The shorter name is padded with zeros, so "1.2" equals "1.2.0". In "1.3" against "1.2.9"
        // the second parts give 3 > 2, so the result is 1.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numberA = i < partsA.length ? leadingNumber(partsA[i]) : 0;
            int numberB = i < partsB.length ? leadingNumber(partsB[i]) : 0;
            if (numberA != numberB) {
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        // Reading at most 9 digits keeps parseInt inside int range. Anything after the digits is
        // ignored: "10beta" gives 10, and "beta" gives 0.
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    private void showUpdateDialog(final UpdateCheckResponse result) {
        // An Activity that is finishing gets no dialog, though the callback in update still runs.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Example: name "2.1" with remark "修复问题" gives "发现新版本 2.1" followed by a newline and the
        // remark.
        String message = "发现新版本" + (result.getVersion_name() != null ? " " + result.getVersion_name() : "");
        if (!TextUtils.isEmpty(result.getRemark())) {
            message += "\n" + result.getRemark();
        }
        SimpleStyleDialog dialog = new SimpleStyleDialog(context, message);
        dialog.setPositiveButtonText("立即更新");
        dialog.setCancelButtonText("以后再说");
        dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // With an empty URL the update button opens nothing.
                if (!TextUtils.isEmpty(result.getDownload_url())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getDownload_url()));
                    // NEW_TASK is needed when the context is not an Activity, since startActivity
                    // from another context requires it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    public interface CallBack {
        void updateFinsh();

        void updateError();
    }
}
