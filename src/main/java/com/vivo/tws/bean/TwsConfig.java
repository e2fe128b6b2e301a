/*
 * Holds a configuration document as plain beans whose fields Gson fills from the snake_case keys
 * in each @SerializedName. The root carries one download-settings object and a list of per-product
 * entries. Each entry nests a feature block, two image blocks and a list of RSSI records, and each
 * RSSI record lists project names. Nothing here validates input: absent keys leave objects, lists
 * and strings null and primitive numbers 0. The only logic is in the download getters, which turn
 * stored minutes and megabytes into milliseconds and bytes, and in the toString methods, which
 * build readable dumps.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Root object. Both fields stay null when their keys are missing, and the getters return them
 * unchanged, so callers need a null check before walking the list or reading thresholds.
 */
public class TwsConfig {
    @SerializedName("tws_download_config")
    private TwsDownloadConfig mTwsDownloadConfig;

    /**
     * Per-product entries in document order. getTwsConfig returns this same list, so changes made
     * through it alter this object.
     */
    @SerializedName("tws_config")
    private List<TwsConfigBean> mTwsConfig;

    public TwsDownloadConfig getDownloadConfig() {
        return mTwsDownloadConfig;
    }

    public List<TwsConfigBean> getTwsConfig() {
        return mTwsConfig;
    }

    public void setDownloadConfig(TwsDownloadConfig downloadConfig) {
        this.mTwsDownloadConfig = downloadConfig;
    }

    public void setTwsConfig(List<TwsConfigBean> twsConfig) {
        this.mTwsConfig = twsConfig;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each TwsConfigBean.toString and gives a result like
        // twsConfig=[TwsConfigBean{...}, ...]. A null list prints as null instead of throwing. The
        // download config is printed through its own toString.
        return "TwsConfig " + "{" + "twsConfig="
                + (mTwsConfig == null ? "null" : Arrays.toString(mTwsConfig.toArray())) + '\''
                + ", twsDownloadConfig=" + mTwsDownloadConfig + '}';
    }

    /**
     * Download limits and check interval. Values are stored exactly as the JSON gives them and are
     * scaled only when read.
     */
    public static class TwsDownloadConfig {

        /**
         * Read as minutes: getCheckTime multiplies it by 60 × 1000.
         */
        @SerializedName("check_time")
        private long checkTime;

        @SerializedName("max_threshold")
        private long maxThreshold;

        @SerializedName("single_threshold")
        private long singleThreshold;

        @SerializedName("version")
        private String version;

        /**
         * Converts minutes to milliseconds. For example, check_time 5 gives 5 × 60 × 1000 =
         * 300000, and a missing key gives 0.
         */
        public long getCheckTime() {
            return checkTime * 60 * 1000;
        }

        /**
         * Converts megabytes to bytes in long arithmetic. For example, max_threshold 100 gives 100
         * × 1024 × 1024 = 104857600.
         */
        public long getMaxThreshold() {
            return maxThreshold * 1024 * 1024;
        }

        /**
         * Uses the same megabyte-to-byte scaling as getMaxThreshold. For example, single_threshold
         * 20 gives 20971520.
         */
        public long getSingleThreshold() {
            return singleThreshold * 1024 * 1024;
        }

        /**
         * Returned unscaled. It is null when the version key is absent.
         */
        public String getVersion() {
            return version;
        }

        /**
         * Stores the raw minute count. Passing in a value taken from getCheckTime would scale it a
         * second time, because the getter multiplies on every read.
         */
        public void setCheckTime(long checkTime) {
            this.checkTime = checkTime;
        }

        /**
         * Stores raw megabytes. A byte count from getMaxThreshold passed back here would be
         * multiplied by 1048576 again on the next read.
         */
        public void setMaxThreshold(long maxThreshold) {
            this.maxThreshold = maxThreshold;
        }

        public void setSingleThreshold(long singleThreshold) {
            this.singleThreshold = singleThreshold;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            // Prints the raw stored minutes and megabytes, not the scaled getter values, and
            // leaves out version.
            return "TwsDownloadConfig{" + "maxThreshold=" + maxThreshold + ", singleThreshold=" + singleThreshold
                    + ", checkTime=" + checkTime + '}';
        }
    }

    /**
     * One product entry. It holds an int model, name and project name strings, three separate
     * minimum RSSI ints, a device type, a hold time, and the nested feature, image and RSSI
     * blocks. Each nested object or list is null when its key is absent.
     */
    public static class TwsConfigBean {
        @SerializedName("model")
        private int model;

        @SerializedName("name")
        private String name;

        @SerializedName("project_name")
        private String projectName;

        /**
         * Each of the three min-RSSI ints is read on its own. A missing key leaves 0, which cannot
         * be told apart from an explicit 0 in the JSON.
         */
        @SerializedName("qcom_min_rssi")
        private int qcomMinRssi;

        @SerializedName("mtk_min_rssi")
        private int mtkMinRssi;

        @SerializedName("samsung_min_rssi")
        private int samsungMinRssi;

        @SerializedName("device_type")
        private int deviceType;

        /**
         * Unlike the download getters, nothing converts this value, so getHoldSecond returns the
         * raw number from hold_second.
         */
        @SerializedName("hold_second")
        private int holdSecond;

        @SerializedName("feature")
        private FeatureBean feature;

        @SerializedName("bitmap_data")
        private BitmapDataBean bitmapData;

        @SerializedName("bitmap_online_data")
        private BitmapOnlineDataBean bitmapOnlineData;

        /**
         * RSSI records in document order. The field is null, not an empty list, when rssi_data is
         * absent.
         */
        @SerializedName("rssi_data")
        private List<RssiDataBean> rssiData;

        public BitmapDataBean getBitmapData() {
            return bitmapData;
        }

        public BitmapOnlineDataBean getBitmapOnlineData() {
            return bitmapOnlineData;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public FeatureBean getFeature() {
            return feature;
        }

        public int getHoldSecond() {
            return holdSecond;
        }

        public int getModel() {
            return model;
        }

        public int getMtkMinRssi() {
            return mtkMinRssi;
        }

        public String getName() {
            return name;
        }

        public String getProjectName() {
            return projectName;
        }

        public int getQcomMinRssi() {
            return qcomMinRssi;
        }

        public List<RssiDataBean> getRssiData() {
            return rssiData;
        }

        public int getSamsungMinRssi() {
            return samsungMinRssi;
        }

        public void setBitmapData(BitmapDataBean bitmapData) {
            this.bitmapData = bitmapData;
        }

        public void setBitmapOnlineData(BitmapOnlineDataBean bitmapOnlineData) {
            this.bitmapOnlineData = bitmapOnlineData;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setFeature(FeatureBean feature) {
            this.feature = feature;
        }

        public void setHoldSecond(int holdSecond) {
            this.holdSecond = holdSecond;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setMtkMinRssi(int mtkMinRssi) {
            this.mtkMinRssi = mtkMinRssi;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public void setQcomMinRssi(int qcomMinRssi) {
            this.qcomMinRssi = qcomMinRssi;
        }

        public void setRssiData(List<RssiDataBean> rssiData) {
            this.rssiData = rssiData;
        }

        public void setSamsungMinRssi(int samsungMinRssi) {
            this.samsungMinRssi = samsungMinRssi;
        }

        @Override
        public String toString() {
            // Nested beans are printed through their own toString. Some fields are followed by a
            // stray closing quote.
            return "TwsConfigBean" + "{" + "model=" + model + ", name='" + name + "', projectName=" + projectName
                    + "', qcomMinRssi=" + qcomMinRssi + "', mtkMinRssi=" + mtkMinRssi + "', samsungMinRssi="
                    + samsungMinRssi + "', deviceType=" + deviceType + "', holdSecond=" + holdSecond + "', feature="
                    + feature + "', bitmapData=" + bitmapData + "', bitmapOnlineData=" + bitmapOnlineData
                    + "', rssiData=" + rssiData + '}';
        }

        /**
         * Feature switches, one int per JSON key. This class attaches no meaning to the numbers,
         * and each missing key leaves 0.
         */
        public static class FeatureBean {
            /**
             * 音频效果
             */
            @SerializedName("audio_effect")
            private int audioEffect;

            /**
             * Read from ear_custom_effect. toString leaves it out, so it never shows in the
             * printed form.
             */
            @SerializedName("ear_custom_effect")
            private int earCustomEffect;

            /**
             * 自研耳机适配帽耳测
             */
            @SerializedName("earphone_fit_test")
            private int earphoneFitTest;

            /**
             * 耳机监听
             */
            @SerializedName("earphone_monitor")
            private int earphoneMonitor;

            /**
             * 自研耳机快速学习
             */
            @SerializedName("fast_learning")
            private int ralleLix;

            /**
             * 功能介绍
             */
            @SerializedName("features_introduce")
            private int featuresIntroduce;

            /**
             * 查找耳机
             */
            @SerializedName("find_earphone")
            private int findEarphone;

            /**
             * 欢迎语
             */
            @SerializedName("jovi_voice")
            private int joviVoice;

            /**
             * ktv
             */
            @SerializedName("ktv")
            private int ktv;

            /**
             * 降噪
             */
            @SerializedName("noise_reduction")
            private int noiseReduction;

            /**
             * 隐私增强
             */
            @SerializedName("privacy")
            private int privacy;

            /**
             *  自研耳机智能开启功能
             */
            @SerializedName("smart_unlock")
            private int smartUnlock;

            /**
             * 智能升级
             */
            @SerializedName("smart_upgrade")
            private int smartUpgrade;

            /**
             * 空间音频
             */
            @SerializedName("spatial_audio")
            private int spatialAudio;

            /**
             *  空间音频 3D
             */
            @SerializedName("spatial_audio_3d")
            private int spatialAudio3d;

            /**
             * 触控操作
             */
            @SerializedName("touch_operation")
            private int touchOperation;

            /**
             * 翻译模式
             */
            @SerializedName("translation_mode")
            private int translationMode;

            /**
             * 版本升级
             */
            @SerializedName("version_upgrade")
            private int versionUpgrade;

            public int getAudioEffect() {
                return audioEffect;
            }

            public int getEarCustomEffect() {
                return earCustomEffect;
            }

            public int getEarphoneFitTest() {
                return earphoneFitTest;
            }

            public int getEarphoneMonitor() {
                return earphoneMonitor;
            }

            /**
             * Returns the value stored under the JSON key fast_learning. The field, getter and
             * setter all use this name rather than the key.
             */
            public int getRalleLix() {
                return ralleLix;
            }

            public int getFeaturesIntroduce() {
                return featuresIntroduce;
            }

            public int getFindEarphone() {
                return findEarphone;
            }

            public int getJoviVoice() {
                return joviVoice;
            }

            public int getKtv() {
                return ktv;
            }

            public int getNoiseReduction() {
                return noiseReduction;
            }

            public int getPrivacy() {
                return privacy;
            }

            public int getSmartUnlock() {
                return smartUnlock;
            }

            public int getSmartUpgrade() {
                return smartUpgrade;
            }

            public int getSpatialAudio() {
                return spatialAudio;
            }

            public int getSpatialAudio3d() {
                return spatialAudio3d;
            }

            public int getTouchOperation() {
                return touchOperation;
            }

            public int getTranslationMode() {
                return translationMode;
            }

            public int getVersionUpgrade() {
                return versionUpgrade;
            }

            public void setAudioEffect(int audioEffect) {
                this.audioEffect = audioEffect;
            }

            public void setEarCustomEffect(int earCustomEffect) {
                this.earCustomEffect = earCustomEffect;
            }

            public void setEarphoneFitTest(int earphoneFitTest) {
                this.earphoneFitTest = earphoneFitTest;
            }

            public void setEarphoneMonitor(int earphoneMonitor) {
                this.earphoneMonitor = earphoneMonitor;
            }

            public void setRalleLix(int ralleLix) {
                this.ralleLix = ralleLix;
            }

            public void setFeaturesIntroduce(int featuresIntroduce) {
                this.featuresIntroduce = featuresIntroduce;
            }

            public void setFindEarphone(int findEarphone) {
                this.findEarphone = findEarphone;
            }

            public void setJoviVoice(int joviVoice) {
                this.joviVoice = joviVoice;
            }

            public void setKtv(int ktv) {
                this.ktv = ktv;
            }

            public void setNoiseReduction(int noiseReduction) {
                this.noiseReduction = noiseReduction;
            }

            public void setPrivacy(int privacy) {
                this.privacy = privacy;
            }

            public void setSmartUnlock(int smartUnlock) {
                this.smartUnlock = smartUnlock;
            }

            public void setSmartUpgrade(int smartUpgrade) {
                this.smartUpgrade = smartUpgrade;
            }

            public void setSpatialAudio(int spatialAudio) {
                this.spatialAudio = spatialAudio;
            }

            public void setSpatialAudio3d(int spatialAudio3d) {
                this.spatialAudio3d = spatialAudio3d;
            }

            public void setTouchOperation(int touchOperation) {
                this.touchOperation = touchOperation;
            }

            public void setTranslationMode(int translationMode) {
                this.translationMode = translationMode;
            }

            public void setVersionUpgrade(int versionUpgrade) {
                this.versionUpgrade = versionUpgrade;
            }

            @Override
            public String toString() {
                // Lists the values in an order that differs from the field order. Noise reduction
                // is labelled by its JSON key while the rest use field names, and earCustomEffect
                // is not included.
                return "FeatureBean" + "{" + "noise_reduction=" + noiseReduction + ", earphoneMonitor="
                        + earphoneMonitor + ", touchOperation=" + touchOperation + ", audioEffect=" + audioEffect
                        + ", earphoneFitTest=" + earphoneFitTest + ", joviVoice=" + joviVoice + ", translationMode="
                        + translationMode + ", smartUnlock=" + smartUnlock + ", versionUpgrade=" + versionUpgrade
                        + ", findEarphone=" + findEarphone + ", featuresIntroduce=" + featuresIntroduce + ", privacy="
                        + privacy + ", ktv=" + ktv + ", smartUpgrade=" + smartUpgrade + ", spatialAudio="
                        + spatialAudio + ", spatialAudio3d=" + spatialAudio3d + ", ralleLix=" + ralleLix
                        + '}';
            }
        }

        /**
         * Pairs one rssi int with a list of project entries. projects stays null if its key is
         * missing, and rssi stays 0.
         */
        public static class RssiDataBean {
            @SerializedName("projects")
            private List<ProjectsBean> projects;

            @SerializedName("rssi")
            private int rssi;

            public List<ProjectsBean> getProjects() {
                return projects;
            }

            public int getRssi() {
                return rssi;
            }

            public void setProjects(List<ProjectsBean> projects) {
                this.projects = projects;
            }

            public void setRssi(int rssi) {
                this.rssi = rssi;
            }

            @Override
            public String toString() {
                // List.toString calls ProjectsBean.toString on each item, giving for example
                // projects=[ProjectsBean{project='x'}]. A null list prints as null.
                return "RssiDataBean" + "{" + "rssi=" + rssi + ", projects=" + projects + '}';
            }

            /**
             * Wraps a single string under the key project, so the JSON list holds objects rather
             * than bare strings.
             */
            public static class ProjectsBean {
                @SerializedName("project")
                private String project;

                public String getProject() {
                    return project;
                }

                public void setProject(String project) {
                    this.project = project;
                }

                @Override
                public String toString() {
                    return "ProjectsBean" + "{" + "project='" + project + '\'' + '}';
                }
            }
        }

        /**
         * 动图
         */
        public static class BitmapOnlineDataBean {
            /**
             * pre is a single string, while normal and touch are lists of strings. Each stays null
             * when its key is absent.
             */
            @SerializedName("pre")
            private String pre;

            // 普通
            @SerializedName("normal")
            private List<String> normal;

            // 触碰
            @SerializedName("touch")
            private List<String> touch;

            /**
             * Returns the stored list itself, not a copy, so edits made through it change this
             * bean.
             */
            public List<String> getNormal() {
                return normal;
            }

            public String getPre() {
                return pre;
            }

            public List<String> getTouch() {
                return touch;
            }

            public void setNormal(List<String> normal) {
                this.normal = normal;
            }

            public void setPre(String pre) {
                this.pre = pre;
            }

            public void setTouch(List<String> touch) {
                this.touch = touch;
            }

            @Override
            public String toString() {
                // A null normal list, as when the normal key is absent from the JSON, is printed
                // as "null". The touch list is not printed.
                return "BitmapOnlineDataBean" + "{" + "pre='" + pre + '\'' + ", normal='"
                        + (normal == null ? "null" : Arrays.toString(normal.toArray())) + '\'' + '}';
            }
        }

        /**
         * Static image fields: the int fileModel plus eight strings. Each string is null when its
         * key is absent.
         */
        public static class BitmapDataBean {

            // 文件模式
            @SerializedName("file_model")
            private int fileModel;

            // 入耳
            @SerializedName("enter")
            private String enter;

            // 耳机切换档位
            @SerializedName("change")
            private String change;

            // 圆略图
            @SerializedName("circle")
            private String circle;

            // 连接中
            @SerializedName("connecting")
            private String connecting;

            // 左耳机
            @SerializedName("left")
            private String left;

            // 右耳机
            @SerializedName("right")
            private String right;

            // 耳机盒
            @SerializedName("box")
            private String box;

            // 展示图
            @SerializedName("exhibit")
            private String exhibit;

            public String getBox() {
                return box;
            }

            public String getChange() {
                return change;
            }

            public String getCircle() {
                return circle;
            }

            public String getConnecting() {
                return connecting;
            }

            public String getEnter() {
                return enter;
            }

            public String getExhibit() {
                return exhibit;
            }

            /**
             * 0 when file_model is missing from the JSON.
             */
            public int getFileModel() {
                return fileModel;
            }

            public String getLeft() {
                return left;
            }

            public String getRight() {
                return right;
            }

            public void setBox(String box) {
                this.box = box;
            }

            public void setChange(String change) {
                this.change = change;
            }

            public void setCircle(String circle) {
                this.circle = circle;
            }

            public void setConnecting(String connecting) {
                this.connecting = connecting;
            }

            public void setEnter(String enter) {
                this.enter = enter;
            }

            public void setExhibit(String exhibit) {
                this.exhibit = exhibit;
            }

            public void setFileModel(int fileModel) {
                this.fileModel = fileModel;
            }

            public void setLeft(String left) {
                this.left = left;
            }

            public void setRight(String right) {
                this.right = right;
            }

            @Override
            public String toString() {
                // Prints all nine fields and quotes each string. Because Java string concatenation
                // turns null into "null", a missing enter prints as enter='null'.
                return "BitmapDataBean" + "{" + "fileModel=" + fileModel + ", enter='" + enter + '\'' + ", change='"
                        + change + '\'' + ", circle='" + circle + '\'' + ", connecting='" + connecting + '\'' + ", left='"
                        + left + '\'' + ", right='" + right + '\'' + ", box='" + box + '\'' + ", exhibit='" + exhibit
                        + '\'' + '}';
            }
        }

    }
}
