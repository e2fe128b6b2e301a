/*
 * Static, null-safe checks that ear info and update info carry the fields an update needs.
 */
package ota;

import android.text.TextUtils;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

public class UpdateChecks {
    /**
     * Needs a project and at least one of the two MACs, which is looser than check in
     * OtaManagerImpl, where both MACs are required.
     */
    public static boolean isEarInfoValid(SimpleEarInfo earInfo) {
        return earInfo != null && !TextUtils.isEmpty(earInfo.getProject())
                && (!TextUtils.isEmpty(earInfo.getMac1()) || !TextUtils.isEmpty(earInfo.getMac2()));
    }

    /**
     * Needs a redirect plus a zip with non-empty URL, length and md5 strings; a null anywhere
     * along that chain gives false.
     */
    public static boolean isUpdateInfoValid(UpdateInfo updateInfo) {
        return updateInfo != null && !TextUtils.isEmpty(updateInfo.getRedirect())
                && updateInfo.getData() != null && updateInfo.getData().getZip() != null
                && !TextUtils.isEmpty(updateInfo.getData().getZip().getUrl())
                && !TextUtils.isEmpty(updateInfo.getData().getZip().getLen())
                && !TextUtils.isEmpty(updateInfo.getData().getZip().getMd5());
    }
}
