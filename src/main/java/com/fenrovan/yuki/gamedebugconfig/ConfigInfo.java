package com.fenrovan.yuki.gamedebugconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 测试配置文件
 */
public class ConfigInfo implements IActivityData{
    String jsonStr;
    ICallback callback;
    @Override
    public void OnResult(int resultCode, Intent data) {
        // RESULT_OK means success. The callback fires for every result, even when no JSON was
        // read.
        boolean success = (resultCode == Activity.RESULT_OK);
        // 读取 data
        if(success){
            Bundle bundle = data.getExtras();
            jsonStr = bundle.getString("result"); //得到新Activity 关闭后返回的数据
        }
        callback.OnResult(success);
    }

    public void SetCallback(ICallback callback){
        this.callback = callback;
    }

    public String GetJsonString(){
        return jsonStr;
    }

    @Override
    public int ID() {
        // Used as the request code passed to startActivityForResult.
        return 8011;
    }
}
