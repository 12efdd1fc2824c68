/*
 * Forwards application startup calls to every IApplication plugin it can find. The singleton's
 * constructor collects implementations through ServiceLoader. If that yields none, the first
 * onCreate or attachBaseContext call reads a fallback list from assets, and logs an error when
 * that list is empty too. Each plugin then gets the call in list order.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.ServiceLoader;

public class ApplicationImpl {

    private static ApplicationImpl self;

    public static ApplicationImpl ins() {
        if (self == null)
            self = new ApplicationImpl();
        return self;
    }

    /**
     * 插件接口 使用 ServiceLoader
     */
    private ArrayList<IApplication> applications = new ArrayList<>();

    /**
     * Runs once, when ins() first builds the instance; providers are added in the order
     * ServiceLoader iterates them.
     */
    ApplicationImpl() {
        ServiceLoader<IApplication> serviceLoader = ServiceLoader.load(IApplication.class);
        for (IApplication item : serviceLoader) {
            applications.add(item);
        }
    }


    /**
     * Reads assets/services/ followed by the interface's fully qualified name, the same file
     * naming ServiceLoader uses.
     */
    private ArrayList<IApplication> loadFromAssets(Application application) {
        return readAssetsTxt(application, "services" + "/" + IApplication.class.getName());
    }

    // 读取assets
    public static ArrayList<IApplication> readAssetsTxt(Context context, String path) {
        ArrayList<IApplication> applications = new ArrayList<>();
        try (InputStream is = context.getAssets().open(path)) {
            // 获取 InputStream 中的字节数
            is.available();
            BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line; // 用来保存每行读取的内容
            while ((line = bf.readLine()) != null) {
                // Each line must be a fully qualified class name with an accessible no-argument
                // constructor. The catch sits outside the loop, so a bad line or a missing asset
                // stops reading and returns whatever loaded before it, possibly an empty list.
                Class clz = Class.forName(line);
                applications.add((IApplication) clz.newInstance());
            }
        } catch (IOException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return applications;
    }

    public void onCreate(Application application) {
        if (applications.size() == 0) {
            // The fallback runs only while the list is empty, so whichever entry point is called
            // first loads it and the other reuses it.
            applications = loadFromAssets(application);
            if (applications.size() == 0) Log.e("SDK_MERGE_MGR", "没有注入IApplication类？");
        }
        for (IApplication iApplication : applications) {
            iApplication.onCreate(application);
        }
    }

    public void attachBaseContext(Application application, Context base) {
        if (applications.size() == 0) {
            applications = loadFromAssets(application);
            if (applications.size() == 0) Log.e("SDK_MERGE_MGR", "没有注入IApplication类？");
        }
        for (IApplication iApplication : applications) {
            iApplication.attachBaseContext(application, base);
        }
    }
}
