/*
 * Persists per-earbud attributes as Gson JSON in the private earbud_attr_sp preferences file,
 * keyed by MAC address. Each record names its peer earbud, and each setter updates and saves both
 * the given record and its peer's, so the two earbuds of a pair stay in step. getPeerAttr supplies
 * a fresh linked record when the peer has none stored. The static readers need no instance:
 * loadAttr creates and saves a record when one is missing, while getPeerMac falls back to an empty
 * string.
 */
package app.earbud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudModels;

/**
 * 耳机属性存储
 */
public class EarbudAttrStore {
    private Context context;

    public EarbudAttrStore(Context context) {
        this.context = context;
    }

    public static EarbudAttr loadAttr(Context context, String mac) {
        EarbudAttr attr  = null;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("earbud_attr_sp", 0);
        // A parse failure is swallowed, leaving attr null, so the block below replaces the stored
        // value.
        try {
            if (preferences.contains(mac)) {
                String json = preferences.getString(mac, "");
                Gson gson = new Gson();
                attr = gson.fromJson(json,EarbudAttr.class);
            }
        } catch (Exception e){
        }
        // Example: an unseen MAC gets a record with only its mac set, which is saved and returned,
        // so callers never receive null.
        if ( attr == null) {
            attr = new EarbudAttr();
            attr.setMac(mac);
            preferences.edit().putString(mac,new Gson().toJson(attr)).apply();
        }
        return attr;
    }

    public static String getPeerMac(Context context, String mac) {

        if(context == null || TextUtils.isEmpty(mac)) {
            return "";
        }

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("earbud_attr_sp", 0);
        // A stored value that does not parse, or parses to null, ends in the catch or the fallback
        // below and yields an empty string.
        try {
            if (preferences.contains(mac)) {
                String json = preferences.getString(mac, "");
                EarbudAttr attr = new Gson().fromJson(json,EarbudAttr.class);
                return attr.getPeer();
            }
        } catch (Exception e) {
        }
        return "";
    }

    private EarbudAttr getPeerAttr(EarbudAttr attr){
        SharedPreferences preferences = getPrefs("earbud_attr_sp");
        // When the peer has no stored record or it fails to parse, the placeholder built below
        // links both ways: its mac is the peer, and its peer is attr's mac.
        if (preferences.contains(attr.getPeer())) {
            try {
                String json = preferences.getString(attr.getPeer(), "");
                Gson gson = new Gson();
                return gson.fromJson(json,EarbudAttr.class);
            } catch (Exception e){
            }
        }
        EarbudAttr earbudAttr = new EarbudAttr();
        earbudAttr.setMac(attr.getPeer());
        earbudAttr.setPeer(attr.getMac());
        return earbudAttr;
    }

    private SharedPreferences getPrefs(String name) {
        return context.getApplicationContext().getSharedPreferences(name, 0);
    }


    public void setModel(EarbudAttr attr, int model) {
        SharedPreferences prefs = getPrefs("earbud_attr_sp");
        EarbudAttr peerAttr = getPeerAttr(attr);
        // Models matched by neither check keep whatever project both records already hold; only
        // the model number changes.
        if (EarbudModels.isTws1(model)) {
            attr.setProject("Example Earbuds");
            peerAttr.setProject("Example Earbuds");
        } else if(EarbudModels.isTwsNeo(model)) {
            attr.setProject("DPD1903");
            peerAttr.setProject("DPD1903");
        }

        attr.setModel(model);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new JSON.
        prefs.edit().putString(attr.getMac(),new Gson().toJson(attr)).apply();
        peerAttr.setModel(model);
        prefs.edit().putString(peerAttr.getMac(),new Gson().toJson(peerAttr)).apply();
    }

    public void setPeer(EarbudAttr attr, String value) {
        SharedPreferences prefs = getPrefs("earbud_attr_sp");
        // Only attr and its new peer are written; a record for any previous peer keeps pointing at
        // attr.
        attr.setPeer(value);
        prefs.edit().putString(attr.getMac(),new Gson().toJson(attr)).apply();
        // The peer is read after attr's new peer is set, so the lookup uses the new value; its
        // peer field is pointed back at attr before saving.
        EarbudAttr peerAttr = getPeerAttr(attr);
        peerAttr.setPeer(attr.getMac());
        prefs.edit().putString(peerAttr.getMac(),new Gson().toJson(peerAttr)).apply();
    }

    public void setPlatform(EarbudAttr attr, String platform) {
        SharedPreferences prefs = getPrefs("earbud_attr_sp");
        attr.setPlatform(platform);
        prefs.edit().putString(attr.getMac(),new Gson().toJson(attr)).apply();
        EarbudAttr peerAttr = getPeerAttr(attr);
        peerAttr.setPlatform(platform);
        prefs.edit().putString(peerAttr.getMac(),new Gson().toJson(peerAttr)).apply();
    }

    public void setProject(EarbudAttr attr, String project) {
        SharedPreferences prefs = getPrefs("earbud_attr_sp");
        attr.setProject(project);
        prefs.edit().putString(attr.getMac(),new Gson().toJson(attr)).apply();
        EarbudAttr peerAttr = getPeerAttr(attr);
        peerAttr.setProject(project);
        prefs.edit().putString(peerAttr.getMac(),new Gson().toJson(peerAttr)).apply();
    }

    public void setSn(EarbudAttr attr, String sn) {
        SharedPreferences prefs = getPrefs("earbud_attr_sp");
        attr.setSn(sn);
        prefs.edit().putString(attr.getMac(),new Gson().toJson(attr)).apply();
        EarbudAttr peerAttr = getPeerAttr(attr);
        peerAttr.setSn(sn);
        prefs.edit().putString(peerAttr.getMac(),new Gson().toJson(peerAttr)).apply();
    }
}
