package com.wm.sdk.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wm.sdk.update.utils.PublicUtils;
import com.wm.sdk.update.utils.URLUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UpdateLoaderWorker implements Runnable {

    private String _downloadFolder = "";
    private String _contentFolderUrl = "";
    private List<ManifestFile> _files = null;
    private Handler _uiHandler = null;
    /**
     * Reset to 3 for each file in run. Counting the first try, a file gets up to four attempts.
     */
    private int retryTimes = 3;//设置重试次数
    private String TAG = UpdateLoaderWorker.class.getName();
    //下载地址
    private String downloadPath = "";
    //本地存储地址
    private String fileUrlPath = "";
    //判断是否分段
    private int threadCount = 1;
    private int CONNECTION_TIMEOUT = 1000 * 10;
    private int READ_TIMEOUT = 1000 * 10;
    private Activity mActivity;
    private List<ManifestFile> failList;
    //下载文件进度
    private int mProgress;
    //已下载文件大小
    private int mDownloadFileSize;

    UpdateLoaderWorker(Activity activity, String downloadFolder, String contentFolderUrl,
                       List<ManifestFile> files, Handler uiHandler) {

        _downloadFolder = downloadFolder;
        _contentFolderUrl = contentFolderUrl;
        _files = files;
        _uiHandler = uiHandler;
        mActivity = activity;
        failList = new ArrayList<>();

    }

    @Override
    public void run() {

        Log.i(UpdateDialog.LOG_TAG, "----- start download files-------" + "总共:" + _files.size());

        for (int i = 0; i < _files.size(); i++) {
            ManifestFile manifestFile = _files.get(i);
            retryTimes = 3;
            Log.e(TAG, "正在更新第: " + (i + 1) + "个文件,文件名:" + manifestFile.name);
            //下载
            startDownFile(manifestFile);
        }

        if (failList == null) {
            Log.e(TAG, "-----全部更新完成-------");
            Message message = Message.obtain();
            message.what = UpdateDialog.PROGRESS_COMPLETE;
            _uiHandler.sendMessage(message);
        } else {
            // A file still listed here has run out of retries and its fail dialog is already
            // showing, so no completion message is sent.
            if (failList.size() > 0) {
                Log.e(TAG, "-----有更新失败的文件------");
            } else {
                Log.e(TAG, "-----全部更新完成-------");
                Message message = Message.obtain();
                message.what = UpdateDialog.PROGRESS_COMPLETE;
                _uiHandler.sendMessage(message);
            }
        }

    }

    /**
     * 根据资源重试次数判断文件是否需要重下
     */
    private void startDownFile(ManifestFile manifestFile) {
        try {
            downloadUpdate(manifestFile);
        } catch (Exception e) {
            // Each failed attempt appends the same object again; updateList removes every copy
            // once a later attempt finishes.
            failList.add(manifestFile);
            retryTimes--;
            Log.e(UpdateDialog.LOG_TAG, "downloadFiles failed, Error :" + e.getMessage());
            // Traced: failures leave 2, 1 and 0 and each triggers a retry; the fourth failure
            // leaves -1 and shows the dialog.
            if (retryTimes < 0) {
                // runOnUiThread makes the dialog get created on the UI thread, whatever thread
                // runs this worker.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateFailDialog updateFailDialog = new UpdateFailDialog(mActivity);
                        updateFailDialog.setOnClickListener(new UpdateFailDialog.OnClickListener() {
                            @Override
                            public void onAgreeClick() {
                                mActivity.finish();
                                _files = null;
                                Intent restartIntent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
                                mActivity.startActivity(restartIntent);
                                // Finishing the activity, starting its launch intent and then
                                // exiting the process relaunches the app.
                                System.exit(0);
                            }
                        }).show();
                    }
                });
                // This only leaves startDownFile; run's loop still goes on to the next file.
                return;
            }
            // After the first failure retryTimes is 2, so this logs retry 1.
            Log.e(UpdateDialog.LOG_TAG, "downloadFiles failed," + "第 " + (3 - retryTimes) + "次重试");
            // Retries by recursion, so the retry count bounds the call depth.
            startDownFile(manifestFile);
        }

    }


    /**
     * 断点下载
     */
    public void downloadUpdate(ManifestFile manifestFile) throws Exception {
        String updateUrl = URLUtility.construct(_contentFolderUrl, manifestFile.name);

        if (manifestFile.version == 0) {
            // An entry with version 0 gets the global Constant.fileVersion appended as a query
            // parameter.
            updateUrl += "?v=" + Constant.fileVersion;
        }
        Log.i(UpdateDialog.LOG_TAG, "download url from：" + updateUrl);
        String updateDir = PublicUtils.getPath(_downloadFolder, manifestFile.name);
        // The name is resolved against the download folder, and a name that escapes it, such as
        // one starting with "../", raises an exception that startDownFile counts as a failure.
        if (!isInsideFolder(_downloadFolder, updateDir)) {
            throw new Exception("invalid file name: " + manifestFile.name);
        }
        PublicUtils.ensureDirectoryExists(new File(updateDir).getParentFile());
        this.downloadPath = updateUrl;
        this.fileUrlPath = updateDir;
        HttpURLConnection connection = (HttpURLConnection) new URL(this.downloadPath).openConnection();
        connection.setRequestMethod("GET");
        // Asking for identity encoding keeps the reported content length equal to the file's byte
        // count, which sizes the local file below.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {//判断响应码是否为200
            int length = connection.getContentLength();//获取文件的长度
            connection.disconnect();
            Log.d(TAG, "length:" + length);
            RandomAccessFile raf = new RandomAccessFile(this.fileUrlPath, "rwd");
            // The local file is preallocated to its full size, so ranged writes can seek to any
            // offset inside it.
            raf.setLength(length);//设置本地文件的长度和下载文件相同
            raf.close();
            //计算每条线程下载的数据长度
            int block = length / threadCount;
            for (int threadId = 0; threadId < threadCount; threadId++) {
                //第一条线程下载的开始位置==threadId*block
                int startIndex = threadId * block;
                //第一条线程结束位置startIndex+block-1
                int endIndex = startIndex + block - 1;
                //最后一条线程的结束位置不准确，直接定义为文件末尾即可
                if (threadId == (threadCount - 1)) {
                    endIndex = length - 1;
                }
                HttpURLConnection mConnection = null;
                RandomAccessFile raff = null;
                InputStream is = null;
                try {
                    mConnection = (HttpURLConnection) new URL(this.downloadPath).openConnection();
                    mConnection.setRequestMethod("GET");
                    mConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                    int downloadLen = 0;
                    File downloadfile = new File(this.fileUrlPath + ".txt");
                    // The side file holds the absolute offset of the next byte to fetch. E.g.
                    // "3000" for a 5000-byte file gives startIndex 3000, downloadLen 3000 and the
                    // range bytes=3000-4999.
                    if (downloadfile.exists() && downloadfile.length() > 0) {//如果文件存在
                        FileInputStream fis = new FileInputStream(downloadfile);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
                        String lastPosition = bufferedReader.readLine();//读取到上次保存的位置
                        startIndex = Integer.parseInt(lastPosition);
                        fis.close();
                        downloadLen = startIndex - (threadId * block);
                    }

                    //设置下载位置
                    mConnection.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
                    code = mConnection.getResponseCode();
                    // A 200 reply carries the whole file, so writing restarts at offset 0 and
                    // bytes counted from the side file are discarded.
                    if (code == HttpURLConnection.HTTP_OK) {//返回码200: 服务器忽略了Range，返回整个文件，从头写入
                        startIndex = 0;
                        downloadLen = 0;
                    }
                    // Any other status ends this range with no exception, so the file is neither
                    // retried nor added to failList.
                    if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {//返回码206为文件部分请求，200为整个文件
                        //设置文件写入位置
                        raff = new RandomAccessFile(fileUrlPath, "rwd");
                        raff.seek(startIndex);
                        //使用getInputStream获取网页数据
                        is = mConnection.getInputStream();
                        byte[] buffer = new byte[1024 * 1024];
                        int len = 0;
                        int total = 0;//记录本次下载文件的大小
                        while ((len = is.read(buffer)) != -1) {
                            //将读到的内容写入文件
                            raff.write(buffer, 0, len);
                            total += len;
                            //每次读取都记录已读到的位置
                            RandomAccessFile startPos = new RandomAccessFile(fileUrlPath + ".txt", "rwd");
                            startPos.write(String.valueOf(startIndex + total).getBytes());
                            startPos.close();
                            downloadLen += len;
                            //增加当前文件的下载进度
                            mProgress = (int) (((float) (mDownloadFileSize + downloadLen) / Constant.updateFileSize) * 100);
                            //增加总的下载进度
                            Constant.downloadFileSize = downloadLen + mDownloadFileSize;

                            //更新UI下载进度
                            Message message = Message.obtain();
                            message.what = UpdateDialog.PROGRESS_UPDATE;
                            message.arg1 = mProgress;
                            _uiHandler.sendMessage(message);
                        }
                        mDownloadFileSize = mDownloadFileSize + downloadLen;
                        raff.close();
                        //下载完成,删除记录位置的文件
                        synchronized (UpdateLoaderWorker.class) {
                            File resFile = new File(updateDir + ".txt");
                            resFile.delete();
                        }
                        Log.d(UpdateDialog.LOG_TAG, manifestFile.name + "---下载完毕了");

                        // Success clears this file from failList, including entries left by
                        // earlier failed attempts.
                        updateList(failList, manifestFile);
                    }

                } finally {
                    if (raff != null) raff.close();
                    if (is != null) is.close();
                    if (mConnection != null) mConnection.disconnect();
                }

            }
        } else {
            connection.disconnect();
            Log.d(UpdateDialog.LOG_TAG, "获取资源失败:" + updateUrl);
            throw new Exception("获取资源失败");
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator means
     * "/data/dl2/x" is not treated as inside "/data/dl", and the folder itself does not count as
     * inside.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Names are compared by reference; entries added by startDownFile are the same ManifestFile
     * object, so their names match.
     */
    private void updateList(List<ManifestFile> fails, ManifestFile file) {
        if ((fails != null) && fails.size() > 0) {
            for (Iterator<ManifestFile> i = fails.iterator(); i.hasNext(); ) {
                ManifestFile manifestFile = i.next();
                if (manifestFile.name == file.name) {
                    i.remove();
                }
            }
        }
    }
}
