package com.fenrovan.yuki.gamedebugconfig;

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
        // Result code 0 means success. The callback fires for every result, even when no JSON was
        // read.
        boolean success = (resultCode == 0);
        // 读取 data
        if(resultCode == 0){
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
