/*
 * Builds the earbud animation frame sets from image files on disk. loadBitmaps either decodes
 * seven named groups from a fallback directory under flashConnectDir or, when a per-model
 * directory exists under resDir, hands off to the loader. continueLoadNormalBitmaps appends
 * per-state sub-directory frames to the loader's online map through a ViewResourceCallback.
 * loadBitmapsNameBean decides, from a TwsConfig, which file names and which fallback directory
 * number a model uses. Frame files are ordered by the number after the last '_' in their names.
 * All of this relies on initPaths having filled the two static base paths.
 */
package caltavo.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import app.util2.TwsLog;
import app.util3.VerifyKeyUtils;
import bluetooth.gatt.GattConstants;
import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean.BitmapBean;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapNameBean;
import com.vivo.tws.bean.EarbudCaltaVo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.bean.TwsConfig.TwsConfigBean;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Loads fast-pair animation frames either from a per-model directory under
 * GattConstants.resDir or from a bundled fallback directory under
 * GattConstants.flashConnectDir; initPaths must run first, or both bases are empty and paths
 * resolve relative to the working directory.
 */
public class TwsCaltaVoBitmapUtils {
    private static final String TAG = "TwsCaltaVoBitmapUtils";

    /**
     * resolveViewResource receives a directory, its names sorted by frame number and the
     * requesting bean, and builds the result; onBitmapsLoaded is notified after
     * continueLoadNormalBitmaps has appended that result.
     */
    public interface ViewResourceCallback {
        TwsCaltaVoBitmapBean.BitmapBean resolveViewResource(File resDir, String[] validFiles,
                                                             TwsCaltaVoBitmapBean.BitmapBean common);

        void onBitmapsLoaded(TwsCaltaVoBitmapBean.BitmapBean common,
                             List<TwsCaltaVoBitmapBean.BitmapBean> online);
    }

    /**
     * Wraps BitmapFactory.decodeFile, which returns null for a missing or undecodable file;
     * callers drop null frames.
     */
    public static Bitmap decodeBitmapFromFile(String pathName, Options opts) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        TwsLog.info(TAG, "decodeBitmapFromFile return bitmap");
        return bitmap;
    }

    /**
     * Returns null on each failed precondition or on any exception, so callers need only a null
     * check.
     */
    public static TwsCaltaVoBitmapBean loadBitmaps(CaltaVoAnimationLoader loader) {
        if (loader == null || loader.getPairUI() == null) {
            TwsLog.debug(TAG, "loadBitmaps failed, copy assets is not finished, earbudCaltaVo == null");
            return null;
        }
        EarbudCaltaVoUI pairUI = loader.getPairUI();
        if (pairUI.isBitmapNameEmpty()) {
            TwsLog.debug(TAG, "loadBitmaps failed, bitmap name is empty");
            return null;
        }
        int model = pairUI.getModel();
        if (model == -1) {
            TwsLog.debug(TAG, "loadBitmaps failed, cause no model");
            return null;
        }
        try {
            // For a model of 12 this is resDir followed by "/12".
            String filePath = GattConstants.resDir + File.separator + pairUI.getModel();
            File file = new File(filePath);
            // The fallback is used when the model directory is missing or no online file names are
            // configured, even if the directory exists.
            if (!file.exists() || pairUI.isBitmapListNameEmpty()) {
                TwsLog.info(TAG, "loadBitmaps , filePath is not exists == " + filePath);
                File assetsFile = getAssetsFile(pairUI);
                EarbudCaltaVo.BitmapNameBean bitmapNameBean = pairUI.getBitmapName();
                TwsCaltaVoBitmapBean twsCaltaVoBitmapBean = new TwsCaltaVoBitmapBean();
                // Each group is loaded from the same fallback directory by its configured file
                // name prefix.
                twsCaltaVoBitmapBean.setEnter(buildBitmapBean(bitmapNameBean.getEnter(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getEnter())));
                twsCaltaVoBitmapBean.setChange(buildBitmapBean(bitmapNameBean.getChange(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getChange())));
                twsCaltaVoBitmapBean.setCircle(buildBitmapBean(bitmapNameBean.getCircle(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getCircle())));
                twsCaltaVoBitmapBean.setConnecting(buildBitmapBean(bitmapNameBean.getConnecting(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getConnecting())));
                twsCaltaVoBitmapBean.setLeft(buildBitmapBean(bitmapNameBean.getLeft(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getLeft())));
                twsCaltaVoBitmapBean.setRight(buildBitmapBean(bitmapNameBean.getRight(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getRight())));
                twsCaltaVoBitmapBean.setBox(buildBitmapBean(bitmapNameBean.getBox(),
                        loadResBitmaps(assetsFile, bitmapNameBean.getBox())));
                // This is all or nothing: a single group with zero decoded frames makes the whole
                // result null.
                if (twsCaltaVoBitmapBean.getEnter() == null || twsCaltaVoBitmapBean.getChange() == null
                        || twsCaltaVoBitmapBean.getCircle() == null || twsCaltaVoBitmapBean.getConnecting() == null
                        || twsCaltaVoBitmapBean.getLeft() == null || twsCaltaVoBitmapBean.getRight() == null
                        || twsCaltaVoBitmapBean.getBox() == null) {
                    TwsLog.error(TAG, "loadBitmaps not exception but load null");
                    return null;
                }
                TwsLog.info(TAG, "loadBitmaps , return assets twsCaltaVoBitmapBean " + filePath);
                return twsCaltaVoBitmapBean;
            }
            TwsLog.info(TAG, "loadBitmaps , filePath is exists == " + filePath + " , currentState == " + loader.getCurrentState());
            // Once the model directory exists and names are configured, loading is delegated to
            // the loader for its current state.
            return loader.loadState(loader.getCurrentState(), false);
        } catch (Exception exception) {
            TwsLog.errorWithThrowable(TAG, "loadBitmaps exception", exception);
            return null;
        }
    }

    /**
     * Null for a null or empty list, which is what lets loadBitmaps detect a group with no frames.
     */
    private static BitmapBean buildBitmapBean(String name, List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1) {
            return null;
        }
        BitmapBean bitmapOptionsNameBean = new BitmapBean();
        bitmapOptionsNameBean.setName(name);
        bitmapOptionsNameBean.setBitmaps(bitmaps);
        return bitmapOptionsNameBean;
    }

    /**
     * Resolves flashConnectDir plus the name returned by TwsCaltaVoUtils.getFileModel, falling
     * back to a "default" sub-directory. The File is returned even when neither exists;
     * loadResBitmaps then rejects it and returns null.
     */
    private static File getAssetsFile(EarbudCaltaVoUI earbudCaltaVo) {
        int fileModel = earbudCaltaVo.getBitmapName().getFileModel();
        String assetsfilePath = GattConstants.flashConnectDir + File.separator;
        File assetsFileName = new File(assetsfilePath + TwsCaltaVoUtils.getFileModel(assetsfilePath, fileModel));
        if (!assetsFileName.exists()) {
            assetsFileName = new File(assetsfilePath + "default");
            TwsLog.info(TAG, "getAssetsFile , assetsfilePath is Default");
            if (!assetsFileName.exists()) {
                TwsLog.error(TAG, "getAssetsFile is not exists , assetsfilePath == " + assetsfilePath + "default");
            }
        }
        return assetsFileName;
    }

    /**
     * A missing directory is only logged here; getViewResourceSublevel then returns null.
     */
    public static BitmapBean getBitmapBeanSublevel(String basePath, BitmapBean option, ViewResourceCallback callback) {
        if (option == null || TextUtils.isEmpty(option.getName())) {
            return null;
        }
        String optionName = option.getName();
        String name = basePath + File.separator + optionName;
        TwsLog.info(TAG, "getBitmapBeanSublevel fileName == " + name);
        File file = new File(name);
        if (!file.exists()) {
            TwsLog.error(TAG, "getBitmapBeanSublevel , filePath is not exists");
        }
        return getViewResourceSublevel(file, option, callback);
    }

    /**
     * The first decode only reads bounds into outWidth/outHeight. The options are then reset for a
     * real decode at full resolution (inSampleSize 1) in ARGB_4444. With height 0, or a height
     * larger than the image, they return unchanged. Otherwise, for height 300 and an image 600
     * high, rate is 0.5: outHeight becomes 300 and outWidth is halved, while inSampleSize stays 1.
     */
    public static Options getBitmapOption(String filePath, int height) {
        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        TwsLog.info(TAG, "getBitmapOption original width：" + options.outWidth + "original height：" + options.outHeight);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        if (height == 0 || height > options.outHeight) {
            TwsLog.info(TAG, "height is zero or view bigger than bitmap");
            return options;
        }
        float rate = height / (float) options.outHeight;
        options.outHeight = (int) (options.outHeight * rate);
        options.outWidth = (int) (options.outWidth * rate);
        TwsLog.info(TAG, "getBitmapOption scale width：" + options.outWidth + "original height：" + options.outHeight);
        return options;
    }

    /**
     * Returns null for a bad directory or an empty prefix, otherwise a possibly empty list of
     * decoded frames whose names start with sName.
     */
    private static List<Bitmap> loadResBitmaps(File resDir, final String sName) {
        if (resDir == null || !resDir.exists() || !resDir.isDirectory() || TextUtils.isEmpty(sName)) {
            TwsLog.debug(TAG, "error: " + resDir + " not config, or sname[" + sName + "] is empty");
            return null;
        }
        String[] videoRes = resDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name) && name.startsWith(sName);
            }
        });
        if (videoRes != null) {
            // Names no longer than the prefix come first, the rest are ordered by the frame number after the last '_'
            Arrays.sort(videoRes, new Comparator<String>() {
                // Worked example with prefix "enter": "enter_3.png" against "enter_12.png" parses
                // 3 and 12 and returns -9. The order is numeric, not lexicographic. If parsing
                // throws, values not yet parsed stay -1 and the error is logged.
                public int compare(String o1, String o2) {
                    int o1ScoreRule;
                    // Starts at 1 and is cleared by the mirror of o1's test. A score of 1 marks a
                    // name no longer than the prefix, which, given the filter, means the prefix
                    // itself.
                    int o2ScoreRule = 1;
                    if (!TextUtils.isEmpty(o1) && o1.length() <= sName.length()) {
                        o1ScoreRule = 1;
                    } else {
                        o1ScoreRule = 0;
                    }
                    if (TextUtils.isEmpty(o2) || o2.length() > sName.length()) {
                        o2ScoreRule = 0;
                    }
                    if (o1ScoreRule != 0 && o2ScoreRule != 0) {
                        return 0;
                    }
                    if (o1ScoreRule != 0) {
                        return -1;
                    }
                    if (o2ScoreRule != 0) {
                        return 1;
                    }
                    int l1Frame = -1;
                    int l2Frame = -1;
                    try {
                        l1Frame = Integer.parseInt(o1.substring(o1.lastIndexOf('_') + 1, o1.indexOf('.')));
                        l2Frame = Integer.parseInt(o2.substring(o2.lastIndexOf('_') + 1, o2.indexOf('.')));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "sort video res error o1=" + o1 + ", o2=" + o2, e);
                    }
                    return l1Frame - l2Frame;
                }
            });
        }
        TwsLog.debug(TAG, "videoRes: " + Arrays.toString(videoRes));
        List<Bitmap> srcBitmapFiles = new ArrayList();
        if (videoRes != null) {
            Options options = null;
            // Options are computed once from the first frame with height 0, so every frame is
            // decoded with the same unscaled settings.
            for (int frameIndex = 0; frameIndex < videoRes.length; frameIndex++) {
                String resName = videoRes[frameIndex];
                if (options == null) {
                    options = getBitmapOption(resDir + File.separator + resName, 0);
                }
                Bitmap bitmap = decodeBitmapFromFile(resDir + File.separator + resName, options);
                // Undecodable files are skipped, so the list can be shorter than videoRes.
                if (bitmap != null) {
                    srcBitmapFiles.add(bitmap);
                }
            }
        }
        return srcBitmapFiles;
    }

    /**
     * Unlike loadResBitmaps, every non-empty name in the directory is taken, with no prefix
     * filter. Decoding is left to the callback, and without a callback the result is null.
     */
    private static BitmapBean getViewResourceSublevel(File resDir, BitmapBean option, ViewResourceCallback callback) {
        if (resDir == null || !resDir.exists() || !resDir.isDirectory()) {
            TwsLog.debug(TAG, "getViewResourceSublevel error: " + resDir + " not config");
            return null;
        }
        String[] videoRes = resDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name);
            }
        });
        if (videoRes != null) {
            Arrays.sort(videoRes, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    // Empty names sort ahead of all others; anything else is ordered by the frame
                    // number after the last '_'.
                    if (TextUtils.isEmpty(o1)) {
                        return -1;
                    }
                    if (TextUtils.isEmpty(o2)) {
                        return 1;
                    }
                    int l1Frame = -1;
                    int l2Frame = -1;
                    try {
                        l1Frame = Integer.parseInt(o1.substring(o1.lastIndexOf('_') + 1, o1.indexOf('.')));
                        l2Frame = Integer.parseInt(o2.substring(o2.lastIndexOf('_') + 1, o2.indexOf('.')));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "getViewResourceSublevel sort video res error o1=" + o1 + ", o2=" + o2, e);
                    }
                    return l1Frame - l2Frame;
                }
            });
        }
        TwsLog.debug(TAG, "getViewResourceSublevel videoRes: " + Arrays.toString(videoRes));
        if (callback != null) {
            return callback.resolveViewResource(resDir, videoRes, option);
        }
        return null;
    }

    /**
     * Fills each base path only while it is empty, so values already set are kept; with a null
     * context both stay as they are.
     */
    public static void initPaths(Context context) {
        if (TextUtils.isEmpty(GattConstants.resDir) && context != null) {
            GattConstants.resDir = context.getFilesDir() + File.separator + "res";
        }
        if (TextUtils.isEmpty(GattConstants.flashConnectDir) && context != null) {
            GattConstants.flashConnectDir = context.getFilesDir() + File.separator + "flash_connect";
        }
    }

    /**
     * Requires that the loader already holds an online bitmap map. The result is the list for
     * option's state, with the new sub-level bean appended when it has frames.
     */
    public static List<BitmapBean> continueLoadNormalBitmaps(CaltaVoAnimationLoader loader,
                                                             BitmapBean option, ViewResourceCallback callback) {
        if (loader == null || loader.getPairUI() == null || loader.getBitmapBean() == null
                || loader.getBitmapBean().getOnlineBitmaps() == null) {
            TwsLog.debug(TAG, "continueLoadNormalBitmaps failed, copy assets is not finished, earbudCaltaVo == null");
            return null;
        }
        EarbudCaltaVoUI pairUI = loader.getPairUI();
        if (pairUI.isBitmapNameEmpty()) {
            TwsLog.debug(TAG, "continueLoadNormalBitmaps failed, bitmap name is empty");
            return null;
        }
        int model = pairUI.getModel();
        if (model == -1) {
            TwsLog.debug(TAG, "continueLoadNormalBitmaps failed, cause no model");
            return null;
        } else if (option == null) {
            TwsLog.debug(TAG, "continueLoadNormalBitmaps failed, cause no getBitmapOptionUtils");
            return null;
        } else {
            int currentState = option.getState();
            List<BitmapBean> bitmapOptionsListWithPre;
            // Map.get returns the stored list, so the add below also changes the list inside the
            // loader's map. A freshly created list is not put into the map.
            if (loader.getBitmapBean().getOnlineBitmaps().containsKey(currentState)) {
                bitmapOptionsListWithPre = loader.getBitmapBean().getOnlineBitmaps().get(currentState);
            } else {
                bitmapOptionsListWithPre = new ArrayList();
            }
            try {
                String filePath = GattConstants.resDir + File.separator + pairUI.getModel();
                File file = new File(filePath);
                if (file.exists()) {
                    TwsLog.info(TAG, "continueLoadNormalBitmaps , filePath is exists == " + filePath + " , currentState == " + currentState);
                    BitmapBean optionsBeanSublevel = getBitmapBeanSublevel(filePath, option, callback);
                    // Only a bean with at least one bitmap is appended, but the callback still
                    // receives the sub-level result even when it is null or empty.
                    if (!(optionsBeanSublevel == null || optionsBeanSublevel.getBitmaps() == null || optionsBeanSublevel.getBitmaps().size() <= 0)) {
                        bitmapOptionsListWithPre.add(optionsBeanSublevel);
                    }
                    if (callback != null) {
                        callback.onBitmapsLoaded(optionsBeanSublevel, bitmapOptionsListWithPre);
                    }
                    return bitmapOptionsListWithPre;
                }
            } catch (Exception exception) {
                TwsLog.errorWithThrowable(TAG, "continueLoadNormalBitmaps exception", exception);
            }
            // When the model directory is missing or an exception occurs, the list is returned
            // unchanged rather than null.
            TwsLog.error(TAG, "continueLoadNormalBitmaps not exception but load null");
            return bitmapOptionsListWithPre;
        }
    }

    /**
     * Makes two passes over the config entries. The first sets the online file list for entries
     * matching the converted model. The second picks the fallback directory number and the seven
     * group names.
     */
    public static TwsCaltaVoBitmapNameBean loadBitmapsNameBean(TwsConfig twsCaltaVoCfg, int model) {
        if (twsCaltaVoCfg == null || twsCaltaVoCfg.getTwsConfig() == null) {
            TwsLog.debug(TAG, "loadBitmapsNameBean failed, copy assets is not finished");
            return null;
        } else if (model == -1) {
            TwsLog.debug(TAG, "loadBitmapsNameBean failed, cause no model");
            return null;
        } else {
            try {
                TwsLog.info(TAG, "loadBitmapsNameBean , raw model == " + model);
                // The converted model selects the online list and the group names, while the raw
                // model selects the fallback directory number.
                int conversionModel = TwsCaltaVoUtils.roundModel(model);
                TwsLog.info(TAG, "loadBitmapsNameBean , conversionModel == " + conversionModel);
                String filePath = new StringBuilder(String.valueOf(GattConstants.resDir)).append(File.separator).append(model).toString();
                File file = new File(filePath);
                // fileModel starts as the converted model and changes only in the raw-model branch
                // of the second pass.
                int fileModel = conversionModel;
                TwsCaltaVoBitmapNameBean twsCaltaVoBitmapNameBean = new TwsCaltaVoBitmapNameBean();
                // Online names are read only when resDir/model exists and verifyKeyFile accepts it
                // with "model_" plus the model number.
                if (file.exists() && VerifyKeyUtils.verifyKeyFile(filePath, "model_" + model)) {
                    TwsLog.info(TAG, "loadBitmapsNameBean , filePath is exists == " + filePath);
                    List<TwsConfigBean> twsConfigBeans = twsCaltaVoCfg.getTwsConfig();
                    int i = 0;
                    // Every matching entry with non-empty names replaces the list, so the last
                    // such entry wins.
                    while (i < twsConfigBeans.size()) {
                        TwsConfigBean twsConfigBean = twsConfigBeans.get(i);
                        if (twsConfigBean != null) {
                            TwsLog.info(TAG, "loadBitmapsNameBean , twsConfigBean.getModel() == " + twsConfigBean.getModel());
                            if (conversionModel == twsConfigBean.getModel()) {
                                TwsConfigBean.BitmapOnlineDataBean bitmapOnlineDataBean = twsConfigBean.getBitmapOnlineData();
                                if (bitmapOnlineDataBean != null) {
                                    String pre = bitmapOnlineDataBean.getPre();
                                    List<String> normal = bitmapOnlineDataBean.getNormal();
                                    List<String> filesName = new ArrayList();
                                    // pre goes first, then normal: pre "a" with normal ["b", "c"]
                                    // gives ["a", "b", "c"].
                                    if (!TextUtils.isEmpty(pre)) {
                                        TwsLog.info(TAG, "loadBitmapsNameBean , pre == " + pre);
                                        filesName.add(pre);
                                    }
                                    if (normal != null) {
                                        TwsLog.info(TAG, "loadBitmapsNameBean , normal == " + Arrays.toString(normal.toArray()));
                                        filesName.addAll(normal);
                                    }
                                    if (!filesName.isEmpty()) {
                                        twsCaltaVoBitmapNameBean.setOnlineBitmapList(filesName);
                                    } else {
                                        TwsLog.info(TAG, "loadBitmapsNameBean , filesName is Empty");
                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
                List<TwsConfigBean> allConfigBeans = twsCaltaVoCfg.getTwsConfig();
                int a = 0;
                while (a < allConfigBeans.size()) {
                    TwsConfigBean twsConfigBean = allConfigBeans.get(a);
                    if (twsConfigBean != null) {
                        TwsConfigBean.BitmapDataBean bitmapData;
                        // Without bitmap data, or with a fileModel of 0, the raw model is used
                        // when flashConnectDir/model exists; otherwise the converted model is
                        // kept. A non-zero configured fileModel is used directly.
                        if (model == twsConfigBean.getModel()) {
                            bitmapData = twsConfigBean.getBitmapData();
                            if (bitmapData == null || bitmapData.getFileModel() == 0) {
                                String assetsfilePath = new StringBuilder(String.valueOf(GattConstants.flashConnectDir)).append(File.separator).append(model).toString();
                                File assetsFileName = new File(assetsfilePath);
                                if (assetsFileName.exists()) {
                                    TwsLog.info(TAG, "loadBitmapsNameBean , assets filePath is not exists == " + filePath);
                                    fileModel = model;
                                }
                            } else {
                                fileModel = bitmapData.getFileModel();
                            }
                            twsCaltaVoBitmapNameBean.setFileModel(fileModel);
                        }
                        // fileModel here is whatever the raw-model pass has computed so far. When
                        // model equals conversionModel, the same entry runs both branches in
                        // order.
                        if (conversionModel == twsConfigBean.getModel()) {
                            bitmapData = twsConfigBean.getBitmapData();
                            if (bitmapData != null) {
                                twsCaltaVoBitmapNameBean.setFileModel(fileModel);
                                twsCaltaVoBitmapNameBean.setEnter(bitmapData.getEnter());
                                twsCaltaVoBitmapNameBean.setChange(bitmapData.getChange());
                                twsCaltaVoBitmapNameBean.setCircle(bitmapData.getCircle());
                                twsCaltaVoBitmapNameBean.setConnecting(bitmapData.getConnecting());
                                twsCaltaVoBitmapNameBean.setLeft(bitmapData.getLeft());
                                twsCaltaVoBitmapNameBean.setRight(bitmapData.getRight());
                                twsCaltaVoBitmapNameBean.setBox(bitmapData.getBox());
                            }
                        }
                    }
                    a++;
                }
                // The resulting directory path is only logged; the bean carries just fileModel.
                String assetsfilePath2 = new StringBuilder(String.valueOf(GattConstants.flashConnectDir)).append(File.separator).append(fileModel).toString();
                TwsLog.info(TAG, "loadBitmapsNameBean , ultimately assets filePath is exists == " + assetsfilePath2);
                return twsCaltaVoBitmapNameBean;
            } catch (Exception exception) {
                TwsLog.errorWithThrowable(TAG, "loadBitmapsNameBean exception", exception);
                return null;
            }
        }
    }
}
