/*
 * Checks and requests fine location and external storage write permissions on Unity's current
 * activity. CheckPermission returns false when either permission is missing and the system says a
 * rationale should be shown. ReqPermission asks only for the permissions not yet granted, in one
 * request with code 200. The user's answer goes to the activity's permission result callback, not
 * to this class.
 */
package com.ralvatia.xg;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AskPermission {
    // 检查权限
    public static boolean CheckPermission(){
        // This value is only logged; the check below works out the rationale flag again.
        boolean result = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,Manifest.permission.ACCESS_FINE_LOCATION);
        Log.d("123","result"+result);
        // A missing permission with no rationale, such as one never asked for, still leads to
        // true. For example, on a first launch with both permissions ungranted the method returns
        // true, so true does not mean granted.
        if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,Manifest.permission.ACCESS_FINE_LOCATION)){
            return false;
        }else if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return false;
        }else {
            return true;
        }
    }

    //请求权限
    public static void ReqPermission() {

        List<String> needRequestPermission = new ArrayList<String>();
        if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            needRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            needRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // When both permissions are already granted, no request is made.
        if(needRequestPermission.size() > 0) {
            String[] permissions = new String[needRequestPermission.size()];
            for(int i=0; i<needRequestPermission.size(); ++i) {
                permissions[i] = needRequestPermission.get(i);
            }
            // The result callback receives 200 as the request code.
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, 200);
        }
    }
}
