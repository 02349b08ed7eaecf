/*
 * Lists earnable tasks from a paged request. A DropDownLoadListViewFiller drives the list, and a
 * CollectionFetcher pulls the rows out of each IntegralWall response. Tapping a row calls
 * downloadApk, which uses the session-wide DownloadManager keyed by the item's object id. If a
 * finished file of at least 1024 bytes exists, its path is returned and the APK is installed;
 * otherwise a download is queued when no entry exists and a toast is shown.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.adapter.TaskListAdapter;
import com.lanravio.sevenlover.api.entity.IntegralItem;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.PageableRequestBody;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.IntegralWall;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.SwipeRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;

public class TaskListActivity extends NetworkActivity {
    private SwipeRefreshListView mListView;
    private DropDownLoadListViewFiller mFiller;
    private TaskListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        setTitle("做任务赚金币");
        mListView = (SwipeRefreshListView) findViewById(R.id.task_list);
        mAdapter = new TaskListAdapter(this);
        // The adapter starts with an empty list; rows arrive through the requests started by
        // startFillList.
        mAdapter.setList(new ArrayList<IntegralItem>());
        mListView.setAdapter(mAdapter);
        PageableRequest request = new PageableRequest(
                RequestHeader.create("date026"),
                new PageableRequestBody());
        mFiller = new DropDownLoadListViewFiller(this, request, mListView);
        mFiller.setCollectionFetcher(new CollectionFetcher() {

            @Override
            public Collection<?> fetch(ApiResponse<?> response) {
                IntegralWall wall = (IntegralWall) response.getData();
                // A response without data yields null instead of throwing a NullPointerException.
                return wall != null ? wall.getItems() : null;
            }
        });
        mFiller.startFillList();
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // A non-null path means a finished, usable file to install. Null means a download
                // was just queued, or an entry already existed but was not usable, and the same
                // toast is shown in every one of these cases.
                String file = downloadApk(mAdapter.getList().get(position));
                if (file != null) {
                    Utils.installApk(TaskListActivity.this, new File(file));
                } else {
                    ToastMaster.popToast(TaskListActivity.this, "成功添加到下载列表");
                }
            }

        });
    }

    /**
     * Returns the save path only for a completed download whose file exists and is at least 1024
     * bytes; otherwise it returns null and, when no entry remains, enqueues a new download.
     */
    public static String downloadApk(IntegralItem item) {
        String key = item.getObject_id();
        String url = item.getDownload_url();
        DownloadManager downloadManage = Session.getInstance()
                .getDownloadManager();
        HashMap<String, DownloadInfo> completeApkList = downloadManage
                .getDownloadingApks();
        int souceType = 0;
        String mimeType = "application/vnd.android.package-archive";
        // The same mime type, destination and source type are passed both to the save-path lookup
        // and to any new request.
        int destination = 0;

        // Looks up an existing entry for this item by its object id.
        DownloadInfo info = completeApkList.get(key);
        String saveFile = null;
        if (info != null
                && DownloadProvider.DownloadTableMetaData
                        .isStatusSuccess(info.mStatus)) {
            try {
                saveFile = Helper.generateSaveFile(key, mimeType,
                        destination, 0L, souceType);
                File file = new File(saveFile);
                // Example: a 500-byte or missing file counts as a failed download, so the entry is
                // removed and info is cleared. The block below then queues a fresh download, and
                // null is returned.
                if (file.exists() && file.length() >= 1024) {
                    return saveFile;
                } else {
                    downloadManage.remove(info.mId);
                    info = null;
                    saveFile = null;
                }
            } catch (Helper.GenerateSaveFileError e) {
                e.printStackTrace();
                ToastMaster.shortToast("SD卡存储空间不足");
            }
        }
        // An entry that exists but has not succeeded is left alone, so repeated taps do not queue
        // duplicate downloads.
        if (info == null) {
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(url));
            // The download URL is used as the package name and the object id as the title.
            request.setPackageName(url);
            request.setTitle(key);
            request.setShowRunningNotification(true);
            request.setSourceType(souceType);
            request.setMimeType(mimeType);
            request.setDestination(destination);
            // The item's coin count is used as the download description.
            request.setDescription(item.getCoin_number());
            downloadManage.enqueue(request);
        }
        return saveFile;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, TaskListActivity.class);
        context.startActivity(intent);
    }
}
