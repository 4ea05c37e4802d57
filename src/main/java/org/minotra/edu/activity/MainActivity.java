/*
 * Home screen: on creation it opens an ActiveAndroid database named for the current student, then
 * asks the server for the latest app version. Four buttons open MainFragmentActivity on the
 * matching tab. When the version reply succeeds, the handler stores the returned download address
 * and offers an update; accepting starts a download through MobileWebService that reports to
 * dlHandler. dlHandler drives a progress dialog and, at 100, installs the file only if its package
 * name and signatures match the installed app.
 */
package org.minotra.edu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.MobileWebService;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 首页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    private Intent intent;
    /**
     * Default download address; handler replaces it with the server's AppUrl before the update
     * dialog can start a download.
     */
    String appUrl = "http://gdown.baidu.com/data/wisegame/b5283425bfd45e91/ABiteOfChina2_2.apk";
    /**
     * Fixed target path on external storage, computed once when the activity object is built.
     */
    String locFile = getLocFilePath();
    /**
     * Created only when the user accepts the update, and driven by dlHandler.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
        super.onCreate(savedInstanceState);
        createDBConfig();
        callGetLatestVersion();
    }

    //检查新版本
    private void callGetLatestVersion(){
        Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("studentId", app.getStudentId());
        map.put("sessionId", app.getSessionId());
        map.put("version", getAppVersion());
        HttpAPI.GetLatestVersion(this, handler, map);
    }

    /**
     * Returns the installed versionName, or null if the package lookup fails, in which case null
     * is sent as the version.
     */
    private String getAppVersion(){
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The database name is formatted from a string resource with the student ID, so each student
     * has a separate database file, opened at schema version 2.
     */
    private void createDBConfig(){
        Configuration.Builder builder = new Configuration.Builder(this);
        String dbName = getString(R.string.db_name,app.getStudentId());
        System.out.println(app.getStudentId());
        builder.setDatabaseName(dbName);
        builder.setDatabaseVersion(2);
        ActiveAndroid.initialize(builder.create());
    }


    /**
     * Button IDs map to tab indexes 0 to 3; any other ID starts MainFragmentActivity with no
     * extra, which makes it default to tab 0.
     */
    @Override
    public void onClick(View v) {
        intent = new Intent();
        intent.setClass(this, MainFragmentActivity.class);
        switch (v.getId()){
            case R.id.main_mine_homework_btn:
                intent.putExtra("main_fragment_index",0);
                break;
            case R.id.main_mine_study_btn:
                intent.putExtra("main_fragment_index",1);
                break;
            case R.id.main_mine_picked_btn:
                intent.putExtra("main_fragment_index",2);
                break;
            case R.id.main_mine_progress_btn:
                intent.putExtra("main_fragment_index",3);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void initWidget() {

    }

    private String getLocFilePath(){
        return  Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "exampleApp"+File.separator+"exampleApp.apk";
    }

    //新版本下载进度处理
    Handler dlHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // what 1 carries a percentage: below 100 advances the bar, and 100 or more closes it
            // and tries to install.
            if(msg.what == 1){
                int progressSize = Integer.parseInt(msg.obj.toString());
                if(progressSize<100){
                    progressDialog.setProgress(progressSize);
                }else{
                    progressDialog.dismiss();
                    ToastDisplay.showShortToast(MainActivity.this,"下载完成");
                    installNewVersion();
                }
            }else if(msg.what == 2){
                progressDialog.dismiss();
                ToastDisplay.showShortToast(MainActivity.this,"网络状况不佳，请稍候再试");
            }
        }
    };

    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // A successful reply is taken as a new version being available; any other reply is
            // ignored without a message.
            if(msg.what == 0){
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());

                if(jsonObject.getString("IsSucc").equals("T")){
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    appUrl = jsonResult.getString("AppUrl");
                    showVersionUpdateDialog();
                }
            }
        }
    };

    private void showVersionUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("发现新版本，是否更新？");
        builder.setPositiveButton("更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Bar runs 0 to 100 to match the percentages dlHandler receives, and cannot be
                // cancelled while the download runs.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setTitle("正在下载");
                progressDialog.setCancelable(false);
                dialogInterface.dismiss();
                progressDialog.show();
                MobileWebService.getInstance().startDownloadByHttp(dlHandler,appUrl,locFile);
            }
        }).setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The prompt cannot be dismissed by Back or tapping outside, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.show();
    }



    //安装新版本
    private void installNewVersion(){
        File f = new File(locFile);
        // Install starts only when the file exists and passes the signature check; otherwise
        // nothing happens after the toast.
        if(f.exists() && isSignedLikeThisApp(locFile)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The file is opened by path with the APK MIME type so the system installer handles
            // it.
            intent.setDataAndType(Uri.parse("file://" + locFile), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Reads the archive's package info with signatures; an unreadable file, one without signatures
     * or one with another package name returns false before any comparison.
     */
    private boolean isSignedLikeThisApp(String path){
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // the count and each signature must match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
