/*
 * Appends timestamped lines to one of three log files in the app's private files directory. Each
 * entry opens the file in append mode, writes one line and closes it again. Calls are synchronized
 * so lines from different threads do not interleave, and write errors are dropped.
 */
package hotspot.hotspotvpn.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import hotspot.hotspotvpn.AppVpn;

/**
 * 日志文件：每条记录追加一行到应用目录下的日志文件
 *
 */
public class FileUtil {
    public static void writeLogConnectContent(String content) {
        writeLog("connect.log", content);
    }

    public static void writeLogAdContent(String content) {
        writeLog("ad.log", content);
    }

    public static void writeLogSocketContent(String content) {
        writeLog("socket.log", content);
    }

    private static synchronized void writeLog(String fileName, String content) {
        try (FileWriter writer = new FileWriter(new File(AppVpn.getContext().getFilesDir(), fileName), true)) {
            writer.write(System.currentTimeMillis() + " " + content + "\n");
        } catch (IOException ignored) {
        }
    }
}
