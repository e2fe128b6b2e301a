/*
 * Manages hearing-effect beans: preset levels built from RenviLiaConfig, and custom beans kept as
 * a JSON list in the tws_human_ear preferences. It remembers which preset or custom entry is
 * selected and sends chosen beans to the earphone through an EarphoneVipcClient built from the
 * constructor's address. Presets and custom beans share one row numbering, with presets at rows 2
 * to 4 and custom beans from row 6; resolveBeanIndex and holdEffect use it. The constructor loads
 * the list, and each change is written back as the whole list.
 */
package tws.renvilia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.tws.bean.RenviLiaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.EarphoneVipcClient;

import app.util2.TwsLog;

public class RenviLiaRepository {
    private static final String TAG = "RenviLiaRepository";
    private static final String SP_NAME = "tws_human_ear";
    private static final String KEY_CUSTOM_EFFECT = "tws_custom_effect";
    private static final String KEY_NEW_EFFECT = "tws_new_effect";
    /**
     * Cap on custom beans; resolveBeanIndex evicts one before inserting once the list reaches it.
     */
    private static final int MAX_CUSTOM_COUNT = 10;


    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson;
    /**
     * Receives every bean sent to the earphone; it is built from the address passed to the
     * constructor.
     */
    private EarphoneVipcClient effectController;

    /**
     * Custom effects, newest first because insertBean adds at index 0; every method that changes
     * the list writes it whole to KEY_CUSTOM_EFFECT.
     */
    private List<RenviLiaBean> beans;
    /**
     * Selected preset level or custom position; -1 means none of that kind is selected, and the
     * selection methods reset the other index to -1 when they record a choice.
     */
    private int presetIndex = -1;
    private int customIndex = -1;

    /**
     * Only delegates to the controller's fetchEffect; the in-memory list and selection stay as
     * they are.
     */
    public void release() {
        effectController.fetchEffect();
    }

    /**
     * Stored in the same preferences file as the beans; reads false when never set.
     */
    public void setNewEffect(boolean newEffect) {
        prefs.edit().putBoolean(KEY_NEW_EFFECT, newEffect).apply();
    }

    public boolean hasNewEffect() {
        return prefs.getBoolean(KEY_NEW_EFFECT, false);
    }

    /**
     * Sends a null bean and leaves presetIndex and customIndex unchanged.
     */
    public void clearEffect() {
        TwsLog.debug(TAG, "set no effect");
        effectController.setEarEffect(null);
    }

    public void removeBean(int position) {
        // With -1, or with a position at or past the end, the list and the stored JSON stay
        // untouched.
        if (beans.size() > position && position != -1) {
            TwsLog.debug(TAG, "human repository real delete item: " + position);
            beans.remove(position);
            prefs.edit().putString(KEY_CUSTOM_EFFECT, gson.toJson(beans)).apply();
        }
    }

    public void removeBeans(List<Integer> posList) {
        // Beans are collected first and removed by object afterwards, so earlier removals cannot
        // shift the positions still to be read. Positions outside 0..size-1 are skipped, and the
        // list is saved even when none matched.
        List<RenviLiaBean> removeList = new ArrayList<>();
        for (Integer pos : posList) {
            if (pos >= 0 && pos < beans.size()) {
                removeList.add(beans.get(pos));
            }
        }
        for (RenviLiaBean bean : removeList) {
            beans.remove(bean);
        }
        prefs.edit().putString(KEY_CUSTOM_EFFECT, gson.toJson(beans)).apply();
    }

    public void renameBean(String newName, int position) {
        if (beans.size() > position) {
            beans.get(position).setName(newName);
            TwsLog.debug(TAG, "set new name: " + newName);
        }
        // Runs even when position is past the end and nothing was renamed.
        prefs.edit().putString(KEY_CUSTOM_EFFECT, gson.toJson(beans)).apply();
    }

    /**
     * Counts names equal to oldName or to oldName followed by (digits), then raises the count
     * until oldName(count) is free. For example, with A and A(1) stored, the count is 2 and gives
     * A(2). With only A(1) stored, 1 is taken, so the result is A(2). With no match, the count is
     * 0, A(0) is free, and A comes back unchanged.
     */
    public String uniqueName(String oldName) {
        // Pattern.quote makes every character of oldName match literally.
        String regEx = Pattern.quote(oldName) + "(\\([0-9]+\\))?";
        int order = 0;
        for (RenviLiaBean bean : beans) {
            if (Pattern.matches(regEx, bean.getName())) {
                order++;
            }
        }
        while (true) {
            if (!containsName(oldName + "(" + order + ")")) {
                break;
            }
            order++;
        }
        if (order == 0) {
            return oldName;
        }
        return oldName + "(" + order + ")";
    }

    /**
     * Compares names only, not gains; a new bean goes to the front and is persisted, and the
     * return value tells whether it was added.
     */
    public boolean addIfAbsent(RenviLiaBean bean) {
        boolean containsName = false;
        for (RenviLiaBean earBean : beans) {
            if (TextUtils.equals(earBean.getName(), bean.getName())) {
                containsName = true;
                break;
            }
        }
        if (!containsName) {
            insertBean(bean);
        }
        return !containsName;
    }

    public boolean containsName(String name) {
        for (RenviLiaBean bean : beans) {
            if (TextUtils.equals(bean.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the bean at index 0, the most recently inserted, without changing presetIndex or
     * customIndex.
     */
    public void selectFirstEffect() {
        if (beans.size() > 0) {
            RenviLiaBean firstBean = beans.get(0);
            if (firstBean != null) {
                applyEffect(firstBean);
            }
        }
    }

    /**
     * TypeToken gives Gson the element type, so stored JSON comes back as RenviLiaBean objects;
     * with no stored string the list starts empty.
     */
    public void loadBeans() {
        String beansString = prefs.getString(KEY_CUSTOM_EFFECT, null);
        if (beansString == null) {
            beans = new ArrayList<>();
        } else {
            beans = gson.fromJson(beansString, new TypeToken<ArrayList<RenviLiaBean>>() {
            }.getType());
        }
    }

    public void selectCustomEffect(int customIndex) {
        updateCustomEffect(customIndex, false);
    }

    public void updateCustomEffect(int customIndex, boolean forceApply) {
        // Sends only when the index changes or forceApply is set. A missing bean returns before
        // the indices are touched; otherwise customIndex is recorded and presetIndex cleared, even
        // when nothing was sent.
        if (this.customIndex != customIndex || forceApply) {
            TwsLog.debug(TAG, "set custom effect： " + customIndex);
            RenviLiaBean bean = getBean(customIndex);
            if (bean == null) {
                TwsLog.debug(TAG, "set custom effect error, NULL");
                return;
            }
            applyEffect(bean);
        }
        this.customIndex = customIndex;
        presetIndex = -1;
    }

    public void selectPresetEffect(int level) {
        updatePresetEffect(level, false);
    }

    public void updatePresetEffect(int level, boolean forceApply) {
        // Builds a bean from the tables for level and sends it only when level differs from
        // presetIndex or forceApply is set; for example, level 1 sends the second name with gains
        // -40 through -52 over the eight bands.
        RenviLiaBean bean = new RenviLiaBean();
        bean.setSeq(RenviLiaConfig.bandFrequencies);
        // Levels 0..2 index the RenviLiaConfig tables.
        if (level == 0) {
            if (presetIndex != level || forceApply) {
                TwsLog.debug(TAG, "set effect less 30");
                bean.setName(context.getString(RenviLiaConfig.earLevelNames[level]));
                bean.setGain(RenviLiaConfig.earGainTable[level]);
                applyEffect(bean);
            }
        } else if (level == 1) {
            if (presetIndex != level || forceApply) {
                TwsLog.debug(TAG, "set effect between 30 and 60");
                bean.setName(context.getString(RenviLiaConfig.earLevelNames[level]));
                bean.setGain(RenviLiaConfig.earGainTable[level]);
                applyEffect(bean);
            }
        } else if (level == 2) {
            if (presetIndex != level || forceApply) {
                TwsLog.debug(TAG, "set effect more than 60");
                bean.setName(context.getString(RenviLiaConfig.earLevelNames[level]));
                bean.setGain(RenviLiaConfig.earGainTable[level]);
                applyEffect(bean);
            }
        } else {
            TwsLog.debug(TAG, "set effect error");
        }
        presetIndex = level;
        customIndex = -1;
    }

    /** The effect of list row {@code row} (presets 2 to 4, custom from 6) is the selected one; nothing is sent. */
    public void holdEffect(int row) {
        presetIndex = row < 6 ? row - 2 : -1;
        customIndex = row < 6 ? -1 : row - 6;
    }

    public int getCount() {
        return beans.size();
    }

    public RenviLiaBean getBean(int position) {
        // Returns null for positions at or past the end of the list.
        if (position < beans.size()) {
            return beans.get(position);
        }
        return null;
    }

    /**
     * Element-by-element comparison of two int arrays; resolveBeanIndex also uses it to check a
     * bean's seq against bandFrequencies.
     */
    private boolean gainsEqual(int[] gain1, int[] gain2) {
        if (gain1.length != gain2.length) {
            return false;
        }
        boolean equals = true;
        for (int i = 0; i < gain2.length; i++) {
            if (gain1[i] != gain2[i]) {
                equals = false;
                break;
            }
        }
        return equals;
    }

    private void applyEffect(RenviLiaBean bean) {
        TwsLog.debug(TAG, "set effect to earphone: " + bean);
        effectController.setEarEffect(bean);
    }

    // 根据耳效名、频带和参数，找出对应索引。
    // 顺序：预置耳效 -> 自定义耳效，找到即返回，未找到则新增。
    public int resolveBeanIndex(RenviLiaBean providedBean) {
        // Returns a list row: -1 for an empty name or unmatched bands, i + 2 for preset level i,
        // and i + 6 for custom position i.
        if (TextUtils.isEmpty(providedBean.getName())) {
            return -1;
        }
        // 频带不同视为无效效果
        if (!gainsEqual(providedBean.getSeq(), RenviLiaConfig.bandFrequencies)) {
            return -1;
        }
        // find in preset
        for (int i = 0; i < 3; i++) {
            // A preset matches only when both the localized name and every gain equal that level's
            // row; for example, the second level's name and gains give row 3.
            if (TextUtils.equals(providedBean.getName(), context.getString(RenviLiaConfig.earLevelNames[i])) && gainsEqual(providedBean.getGain(), RenviLiaConfig.earGainTable[i])) {
                return i + 2;
            }
        }
        // find in custom
        for (int i = 0; i < beans.size(); i++) {
            // A custom match needs equal gains and an equal name; the first match wins.
            if (gainsEqual(providedBean.getGain(), beans.get(i).getGain()) && TextUtils.equals(providedBean.getName(), beans.get(i).getName())) {
                return i + 6;
            }
        }
        // 未找到相同的，那么就新建，然后返回当前选中索引为6的自定义项
        if (beans.size() == MAX_CUSTOM_COUNT) {
            // With ten beans, position 9 is removed, which is the oldest since inserts go to the
            // front.
            removeBean(MAX_CUSTOM_COUNT - 1);
        }
        String uniqueName = uniqueName(providedBean.getName());
        TwsLog.debug(TAG, "cannot find the same bean, insert. newName: " + uniqueName + ", bean: " + providedBean);
        // providedBean itself is renamed and stored, so the caller's object changes too;
        // insertBean places it at position 0.
        providedBean.setName(uniqueName);
        insertBean(providedBean);
        return 6;
    }

    public void insertBean(RenviLiaBean bean) {
        // Adds at the front and writes the whole list to preferences with apply().
        beans.add(0, bean);
        prefs.edit().putString(KEY_CUSTOM_EFFECT, gson.toJson(beans)).apply();
    }

    public RenviLiaRepository(Context context, String eqAddress) {
        this.context = context;
        this.prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
        this.effectController = new EarphoneVipcClient(eqAddress);
        // Loads the stored list here, so the other methods find beans already set.
        loadBeans();
    }

}
