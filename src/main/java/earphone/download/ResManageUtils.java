/*
 * Keeps downloaded earphone resources in filesDir/res within a size budget by deleting saved model
 * resources in the order built by listDevicesByUsage. trimCacheIfNeeded deletes entries one at a
 * time, while makeRoomForDownload only gives up models numbered below the incoming one and deletes
 * nothing until enough space is found. The limit is the download config's max threshold when a
 * config exists, otherwise 120 MB minus the directory's current size.
 */
package earphone.download;

import android.content.Context;
import android.text.TextUtils;

import app.util2.TwsLog;
import app.util3.FileUtils;

import com.vivo.service.resdownload.data.ConnectDevice;
import com.vivo.service.resdownload.data.ResSavedInfo;
import com.vivo.tws.bean.TwsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResManageUtils {

    //资源文件夹最大120M
    private static final long MAX_CACHE_THRESHOLD = 120L * 1024 * 1024;

    public static void trimCacheIfNeeded(Context context, long downloadSize) {
        File resDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "res");
        TwsConfig.TwsDownloadConfig downloadConfig = DownloadTriggerManager.getTwsDownloadConfig();
        // Without a config, 100 MB already stored leaves a limit of 125829120 − 104857600 = 20 MB,
        // so a 30 MB download goes on to eviction.
        long limitSize = downloadConfig != null ? downloadConfig.getMaxThreshold() : MAX_CACHE_THRESHOLD - FileUtils.getSize(resDir);
        if (downloadSize <= limitSize) {
            return;
        }
        try {
            List<Map.Entry<Integer, Long>> mapList = listDevicesByUsage(context);
            if (mapList == null || mapList.size() == 0) {
                return;
            }
            for (Map.Entry<Integer, Long> item : mapList) {
                // With a config this returns before any deletion, so eviction only happens under
                // the 120 MB fallback.
                if (downloadSize <= limitSize || downloadConfig != null) {
                    return;
                }
                ResSavedInfo savedInfo = ResPrefsUtils.findDownloadResByEar(context, item.getKey());
                if (savedInfo != null && !TextUtils.isEmpty(savedInfo.getSavePath())) {
                    FileUtils.deleteRecursively(new File(savedInfo.getSavePath()));
                    ResPrefsUtils.removeDownloadRes(context, savedInfo);
                }
                // Recomputed from the shrunken directory; the next iteration tests it.
                limitSize = downloadConfig != null ? downloadConfig.getMaxThreshold() : MAX_CACHE_THRESHOLD - FileUtils.getSize(resDir);
            }
        } catch (Exception e) {
            TwsLog.logThrowable("ResManageUtils", "shouldDownload", e);
        }
    }

    /**
     * Connected models get the current time as their sort value, and stored models never seen
     * connected get their own model number, so after an ascending sort the unrecorded ones come
     * first, lowest model first. For example, connected 5 with stored 3 and 7 gives the order 3,
     * 7, 5. Connected models share nearly equal timestamps, so their relative order is effectively
     * the HashMap's.
     */
    public static List<Map.Entry<Integer, Long>> listDevicesByUsage(Context context) {
        List<ConnectDevice> connectDevices = ResPrefsUtils.getConnectDevices(context);
        List<ResSavedInfo> downloadResList = ResPrefsUtils.getDownloadResList(context);
        Map<Integer, Long> orderMap = new HashMap<>();
        if (connectDevices != null && connectDevices.size() > 0) {
            for (ConnectDevice item : connectDevices) {
                orderMap.put(item.getModel(), System.currentTimeMillis());
            }
        }
        if (downloadResList != null && downloadResList.size() != 0) {
            for (ResSavedInfo item : downloadResList) {
                if (!orderMap.containsKey(item.getEarModel())) {
                    //未记录连接的耳机型号以型号值作为排序值，排在前面以便优先删除
                    orderMap.put(item.getEarModel(), (long) item.getEarModel());
                }
            }
        }
        List<Map.Entry<Integer, Long>> mapList = new ArrayList<>(orderMap.entrySet());
        mapList.sort(Map.Entry.comparingByValue());
        return mapList;
    }

    /**
     * 尝试腾出空间以放更重要的文件
     *
     * @return 空间足够时为true
     */
    public static boolean makeRoomForDownload(Context context, int earModel, long size) {
        // Walks the eviction order, adding the sizes of deletable resources to limitSize, and
        // deletes the collected set only once the new download fits, so a failed attempt removes
        // nothing.
        File resDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "res");
        TwsConfig.TwsDownloadConfig downloadConfig = DownloadTriggerManager.getTwsDownloadConfig();
        long limitSize = downloadConfig != null ? downloadConfig.getMaxThreshold() : MAX_CACHE_THRESHOLD - FileUtils.getSize(resDir);
        if (size <= limitSize) {
            return true;
        }
        try {
            List<Map.Entry<Integer, Long>> mapList = listDevicesByUsage(context);
            if (mapList == null || mapList.size() == 0) {
                return false;
            }
            List<ResSavedInfo> toDeleted = null;
            for (Map.Entry<Integer, Long> item : mapList) {
                if (size <= limitSize) {
                    if (toDeleted != null && toDeleted.size() > 0) {
                        for (ResSavedInfo resInfo : toDeleted) {
                            FileUtils.deleteRecursively(new File(resInfo.getSavePath()));
                            ResPrefsUtils.removeDownloadRes(context, resInfo);
                        }

                    }
                    return true;
                }
                // The key is the model number: the first entry not below earModel ends the search
                // with false, even if later entries are lower.
                if (item.getKey() < earModel) {
                    ResSavedInfo savedInfo = ResPrefsUtils.findDownloadResByEar(context, item.getKey());
                    if (savedInfo != null && !TextUtils.isEmpty(savedInfo.getSavePath())) {
                        if (toDeleted == null) {
                            toDeleted = new ArrayList<>();
                        }
                        // Example: with limit 10 MB, size 25 MB, earModel 9 and order 3 (8 MB), 5
                        // (10 MB), the limit becomes 18 MB and then 28 MB, and the check at the
                        // next entry or after the loop deletes both and returns true.
                        limitSize += FileUtils.getSize(new File(savedInfo.getSavePath()));
                        toDeleted.add(savedInfo);
                    }
                } else {
                    return false;
                }
            }
            if (size <= limitSize && toDeleted != null) {
                for (ResSavedInfo resInfo : toDeleted) {
                    FileUtils.deleteRecursively(new File(resInfo.getSavePath()));
                    ResPrefsUtils.removeDownloadRes(context, resInfo);
                }
                return true;
            }
        } catch (Exception e) {
            TwsLog.logThrowable("ResManageUtils", "shouldDownload", e);
        }
        // False when the list runs out short of space or an exception was logged.
        return false;
    }
}
