/*
 * A background thread that records logcat output for one process id into a file in a given
 * directory. run first streams "logcat --pid" and writes matching lines with a date prefix,
 * stopping once about 30 MB are written. If logcat prints anything on its error stream, a helper
 * thread sets useLogcatd. run then switches to a loop that runs "logcat -d" every 5 seconds and
 * rewrites the file with the latest dump. stopLogs, called from another thread, ends either loop
 * at its next check.
 */
package com.fenrovan.yuki.logcat;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;

public class LogDumper extends Thread {
    static String SKIP_TAG = "GAMEHELPERSKIP"; // 定义需要跳过的TAG
    static String TAG = "GameHelper";
    private static final boolean USE_FILE = false;
    private static final boolean TEST_GREP = false;//是否抓单进程打印内容
    private String mPID; //进程ID
    private BufferedReader mReader = null;
    /**
     * This flag is volatile because stopLogs writes it from another thread while run polls it. run
     * also clears it itself when the size limit is reached.
     */
    private volatile boolean mRunning = true;
    private File logFile;//输出文件
    private Process logcatProc;
    String cmds = null;
    String cmdsToFile = null;
    String cmdsD = null;
    private FileOutputStream out = null;
    /**
     * This flag is written by the stderr reader thread and read by run, which leaves streaming
     * mode once it sees true.
     */
    volatile boolean useLogcatd = false;

    /**
     * Counts the bytes written in streaming mode only, including the date prefix and newline of
     * each line.
     */
    long fileSize = 0;
    /**
     * The limit is in megabytes. run compares fileSize against maxFileSize * 1024 * 1024, which is
     * 31457280 bytes for 30.
     */
    int maxFileSize = 30; // 30M

    /**
     * The constructor opens the output file named suffix-date.log in dir, truncating any file of
     * that name. If the open fails, out stays null and streamed lines are not written.
     */
    public LogDumper(String app_Pid, String dir, String suffix) {
        mPID = app_Pid;
        Log.d(TAG, "LogDumper: 启动dumper" + app_Pid + " " + dir + " " + suffix);
        // suffix为输出文件前缀
        logFile = new File(dir, suffix + "-" + MyDate.getDateEN() + ".log");
        try {
            out = new FileOutputStream(logFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        //默认使用pid来抓服制定进程的日志
        Log.i("LogcatHelper", "使用--pid");
        // The streaming command follows the process live. The -d form prints the current buffer
        // and exits, which the dump loop needs.
        cmds = "logcat --pid=" + mPID;
        cmdsD = "logcat -d --pid=" + mPID;
        cmdsToFile = "logcat -f " + logFile.getAbsolutePath() + " --pid=" + mPID;

        try {
            if (out != null) {
                out.write(("使用命令:" + cmds + "\n").getBytes());
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        mRunning = true;
    }

    /**
     * Drains logcat's stderr on its own thread so the process cannot stall on a full error pipe.
     * Any line at all, not a specific message, switches run to dump mode.
     */
    private void printMessage(InputStream input) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(input));
                String str = null;
                try {
                    while ((str = br.readLine()) != null) {
                        Log.d("GameHelper", "错误流:" + str + "\n");
                        useLogcatd = true;//使用刷新方式抓log
                    }
                } catch (InterruptedIOException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * stopLogs only clears the flag. A readLine blocked waiting for output or the 5 s sleep delays
     * the actual stop until the next check.
     */
    public void stopLogs() {
        mRunning = false;
    }

    @Override
    public void run() {

        try {
            // exec(String) splits the command on whitespace, so mPID is passed as part of a single
            // --pid= token.
            logcatProc = Runtime.getRuntime().exec(cmds);
            printMessage(logcatProc.getErrorStream());
            mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
            String line = null;

            while (mRunning) {
                // This check runs before each read. Once stderr output has been seen, the
                // streaming reader is closed and control moves to the dump loop.
                if (useLogcatd) {
                    mReader.close();
                    mReader = null;
                    break;
                }
                line = mReader.readLine();
                // At end of stream readLine keeps returning null, so the loop waits 100 ms and
                // repeats until mRunning or useLogcatd changes.
                if (line == null) {
                    SystemClock.sleep(100);
                    continue;
                }
                // Checked again after the read so that a line arriving after stopLogs is not
                // written.
                if (!mRunning) {
                    break;
                }

                // A line is kept if the pid text appears anywhere in it, not only in the pid
                // column. Empty lines and D/Surface lines are dropped.
                if (line.length() == 0 || !line.contains(mPID) || line.contains("D/Surface")) {  // 过虑掉 D/Surface
                    continue;
                }

                if (out != null) {
                    byte[] logInf = (MyDate.getDateEN() + "  " + line + "\n").getBytes();
                    fileSize += logInf.length;
                    out.write(logInf);
                    // Reaching the limit stops recording instead of rotating the file. The line
                    // that crosses the limit is still written, then a notice, and the loop ends at
                    // its next check.
                    if (fileSize >= maxFileSize * 1024 * 1024) {
                        out.write("run: 文件尺寸过大,停止记录".getBytes());
                        stopLogs(); // 停止记录日志
                        Log.d(TAG, "停止记录");
                    }
                } else {
                    Log.d(TAG, "文件为空");
                }

            }

            // Each round closes the streaming output, replaces the logcat process with a -d dump,
            // and gathers the filtered lines in memory. It then deletes, recreates and rewrites
            // logFile, so the file holds only the latest snapshot.
            if (useLogcatd) {
                Log.d("GameHelper", "使用刷新log的方式记录:\n");
                while (mRunning) {
                    if (out != null) {
                        out.close();
                    }
                    out = null;
                    if (logcatProc != null) {
                        logcatProc.destroy();
                    }
                    logcatProc = Runtime.getRuntime().exec(cmdsD);

                    try {
                        StringBuilder logbuilder = new StringBuilder();
                        logbuilder.append("使用log刷新的方式记录\n");
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(logcatProc.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            if (line.length() == 0 || !line.contains(mPID) || line.contains("D/Surface")) {  // 过虑掉 D/Surface
                                continue;
                            }
                            logbuilder.append(MyDate.getDateEN() + "  " + line + "\n");
                        }
                        // Waits only after the output is read in full: logcat blocks on a full pipe.
                        try {
                            logcatProc.waitFor();//等待进程结束
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        try {
                            logFile.createNewFile(); //创建文件
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            BufferedWriter bufferedWriter = new
                                    BufferedWriter(new FileWriter(logFile, true));
                            bufferedWriter.append(logbuilder.toString());
                            bufferedWriter.newLine();
                            bufferedWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This sleep sets the dump interval to 5 seconds. An interrupt is caught
                        // below, and the loop goes on while mRunning is true.
                        Thread.sleep(5000);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // The dump process is destroyed every round, even after an exception,
                        // before the next one starts.
                        logcatProc.destroy();
                    }
                }
            }


        } catch (IOException e) {
            Log.d(TAG, "发生错误");
            e.printStackTrace();
        } finally {
            // This finally block runs on every exit from run and releases the logcat process, the
            // reader and the stream, whichever mode was active.
            Log.d(TAG, "线程结束");
            if (logcatProc != null) {
                logcatProc.destroy();
                logcatProc = null;
            }
            if (mReader != null) {
                try {
                    mReader.close();
                    mReader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;
            }
        }

    }
}
