/*
 * Holds a config request body as a mutable bean whose setters store values unchecked and whose
 * getters return them unchanged, so unset Strings stay null and unset longs stay 0. The outer
 * fields are sent once per request, and mdls carries one RequestModuleDto per module, each pairing
 * a module id with version text and two long times.
 */
package com.vivo.vcodeimpl.net;

import java.util.List;

/**
 * Body of a config or module-list request: the device params, the group type, the app version,
 * and the modules with the config versions known here. Sent as JSON (fastjson).
 */
public class RequestConfigDto {
    private String adro;
    private String cm;
    private String did;
    private String prd;
    private String rom;
    private String svs;
    private String type;
    private String vs;
    /**
     * setMdls keeps the list it is given, and getMdls returns that same list, so later changes to
     * the list show up in the body; null means no module entries.
     */
    private List<RequestModuleDto> mdls;

    public String getAdro() {
        return adro;
    }

    public void setAdro(String adro) {
        this.adro = adro;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPrd() {
        return prd;
    }

    public void setPrd(String prd) {
        this.prd = prd;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getSvs() {
        return svs;
    }

    public void setSvs(String svs) {
        this.svs = svs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public List<RequestModuleDto> getMdls() {
        return mdls;
    }

    public void setMdls(List<RequestModuleDto> mdls) {
        this.mdls = mdls;
    }

    /**
     * A module and the versions of its config known here.
     */
    public static class RequestModuleDto {
        /**
         * ctime and ptime are primitive longs, so an entry built without them carries 0, which the
         * body cannot tell apart from a real 0. mid and mvs are Strings and stay null until set.
         */
        private long ctime;
        private String mid;
        private String mvs;
        private long ptime;

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMvs() {
            return mvs;
        }

        public void setMvs(String mvs) {
            this.mvs = mvs;
        }

        public long getPtime() {
            return ptime;
        }

        public void setPtime(long ptime) {
            this.ptime = ptime;
        }
}
}
