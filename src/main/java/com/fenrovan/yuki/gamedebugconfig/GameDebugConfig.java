/*
 * Reads and writes one JSON config file under external storage. saveCfg serializes a Config, wraps
 * that text in a ConfigVersion and writes the wrapper as JSON. readCfg reads the file back, and
 * createJson unwraps it. createJson parses the inner text with a Gson limited to the lower of the
 * stored and current versions.
 */
package com.fenrovan.yuki.gamedebugconfig;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameDebugConfig {
    private String targetPath;
    private String targetFile;

    public GameDebugConfig(String targetPath,String targetFile){
        this.targetPath = targetPath;
        this.targetFile = targetFile;
    }

    /**
     * 读取配置文件
     * @throws IOException 读取错误
     */
    public Config readCfg() throws IOException {
        // The path is relative to external storage. A missing or empty file gives null rather than
        // an exception.
        String cfgFilePath = this.targetPath + "/" + this.targetFile;
        String jsonStr = readFile(cfgFilePath);
        if(!jsonStr.isEmpty()){
            return createJson(jsonStr);
        }
        return null;
    }

    public Config createJson(String jsonStr)
    {
        Gson configVerGson = new Gson();
        ConfigVersion configVer = configVerGson.fromJson(jsonStr,ConfigVersion.class);

        ConfigVersion nowVersion = new ConfigVersion();

        // Takes the smaller version: stored 1.0 with current 2.0 gives 1.0, and stored 3.0 with
        // current 2.0 gives 2.0. Gson then skips fields whose @Since value is above it.
        double useVer = nowVersion.version >= configVer.version ? configVer.version : nowVersion.version;
        Gson gson = new GsonBuilder().setVersion(useVer).create();
        return gson.fromJson(configVer.configStr,Config.class);
    }

    /**
     * Returns an empty string for a missing file. The bytes are decoded with the platform default
     * charset.
     */
    public static String readFile(File file) throws IOException {
        if(!file.exists()){
            return "";
        }
        // Bytes are gathered first and decoded once, so a character split across reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream is = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int count = is.read(buffer);
        while (count > 0){
            bytes.write(buffer, 0, count);
            count = is.read(buffer);
        }
        is.close();
        return bytes.toString();
    }

    public static String readFile(String filePath) throws IOException {
        return readFile(new File(Environment.getExternalStorageDirectory() + "/" + filePath));
    }

    // 写入配置文件
    private void writeConfigToFile(String configStr) throws IOException {
        // 检测SD卡是否已挂载
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("检测sd卡失败");
        }

        // Creates the directory if needed. FileOutputStream then truncates the file and rewrites
        // all of it.
        File sdDir = Environment.getExternalStorageDirectory();
        File dir = new File(sdDir + "/" + this.targetPath);
        if (!dir.exists()) dir.mkdirs();
        File targetFile = new File(sdDir + "/" + this.targetPath + "/" + this.targetFile);
        if(!targetFile.exists()) targetFile.createNewFile();
        try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            outputStream.write(configStr.getBytes());
        }
    }

    public void saveCfg(Config cfg) throws IOException
    {
        Gson gson = new Gson();
        String cfgStr = gson.toJson(cfg);
        // The config JSON becomes a string field of the wrapper, so the file holds JSON nested as
        // text.
        ConfigVersion version = new ConfigVersion(cfgStr);
        String versionStr = gson.toJson(version);
        writeConfigToFile(versionStr);
    }
}
