/*
 * Holds one upload body as a plain mutable bean. A caller fills the shared fields once through the
 * setters and attaches the per-event list with setEvents, and the serializer reads everything back
 * through the getters. No field is checked, defaulted or derived here, so an unset String or list
 * stays null, and any rule a value must meet belongs to the code that fills it. The nested
 * PostEvent repeats several of the outer identifier fields on each event, so one body can carry
 * them once for the batch and again per event.
 */
package com.vivo.vcodeimpl.net;

import java.util.List;

/**
 * Body of an event upload: the device and app params shared by all events, and the events.
 * Sent as JSON (fastjson, keys are the property names).
 */
public class PostEventDataDto {
    /**
     * Every field from here down to vaid is a String with no initializer, so each starts as null.
     * The paired time fields s1Time and s2Time are text as well, unlike PostEvent.duration, which
     * is a long; a caller must format numbers before setting them.
     */
    private String aaid;
    private String adro;
    private String cm;
    private String custom;
    /**
     * The accessors of dType are named getDType and setDType, with the D in upper case, so a
     * rename must keep the field and its accessor pair in step.
     */
    private String dType;
    private String did;
    private String e;
    private String et;
    private String gaid;
    private String guid;
    private String implVer;
    private String mid;
    private String model;
    private String mpkg;
    private String mvc;
    private String mvn;
    private String nr;
    private String oaid;
    private String osn;
    private String osv;
    private String p;
    private String prd;
    private String ps;
    private String rom;
    /**
     * s1Time/s1Type and s2Time/s2Type come in pairs, but nothing here ties a time to its type. A
     * caller that sets one of a pair must set the other itself.
     */
    private String s1Time;
    private String s1Type;
    private String s2Time;
    private String s2Type;
    private String sdk;
    private String sn;
    private String svs;
    private String tier;
    private String tr;
    private String vaid;
    /**
     * events is the only field that is not a String. setEvents keeps the very list it is given,
     * and getEvents hands that same list back, so adding to or clearing the list after setting it
     * changes this body too; null leaves the body with no events.
     */
    private List<PostEvent> events;

    /**
     * Every accessor below only reads or writes its field, with no copying, trimming or null
     * check, so a value is sent exactly as it was set.
     */
    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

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

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getDType() {
        return dType;
    }

    public void setDType(String dType) {
        this.dType = dType;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImplVer() {
        return implVer;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMpkg() {
        return mpkg;
    }

    public void setMpkg(String mpkg) {
        this.mpkg = mpkg;
    }

    public String getMvc() {
        return mvc;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public String getMvn() {
        return mvn;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOsn() {
        return osn;
    }

    public void setOsn(String osn) {
        this.osn = osn;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getPrd() {
        return prd;
    }

    public void setPrd(String prd) {
        this.prd = prd;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getS1Time() {
        return s1Time;
    }

    public void setS1Time(String s1Time) {
        this.s1Time = s1Time;
    }

    public String getS1Type() {
        return s1Type;
    }

    public void setS1Type(String s1Type) {
        this.s1Type = s1Type;
    }

    public String getS2Time() {
        return s2Time;
    }

    public void setS2Time(String s2Time) {
        this.s2Time = s2Time;
    }

    public String getS2Type() {
        return s2Type;
    }

    public void setS2Type(String s2Type) {
        this.s2Type = s2Type;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSvs() {
        return svs;
    }

    public void setSvs(String svs) {
        this.svs = svs;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getTr() {
        return tr;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public List<PostEvent> getEvents() {
        return events;
    }

    public void setEvents(List<PostEvent> events) {
        this.events = events;
    }

    /**
     * One uploaded event.
     */
    public static class PostEvent {
        /**
         * Each event repeats aaid, did, e, gaid, guid, oaid, sn and vaid from the outer body, so
         * an event can carry values that differ from the batch's. Every field except duration is a
         * String and starts as null.
         */
        private String aaid;
        private String did;
        /**
         * duration is the only primitive field, so an event whose duration is never set carries 0
         * rather than null, and a reader cannot tell an unset duration from a zero one.
         */
        private long duration;
        private String e;
        private String gaid;
        private String eventId;
        private String guid;
        /**
         * no and ms are text. EventRecordFactory and EntityProcessor fill fields with the same
         * names on stored rows using String.valueOf, of a counter for no (e.g. "3") and of the
         * event time in milliseconds for ms.
         */
        private String ms;
        private String no;
        private String oaid;
        /**
         * params and preParams hold text, not maps, so a map must be turned into text first. For
         * example, MapUtil.toJson gives null for a null map, which leaves the field null.
         */
        private String params;
        private String preParams;
        /**
         * rid, sid and tid are plain Strings with no format check here. EventRecordFactory fills a
         * row's rid with a random UUID only when the event has none, so the same rid can reach
         * this field on a resend.
         */
        private String rid;
        private String sct;
        private String sid;
        private String sn;
        private String st;
        private String tid;
        private String to;
        private String type;
        private String vaid;

        public String getAaid() {
            return aaid;
        }

        public void setAaid(String aaid) {
            this.aaid = aaid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getGaid() {
            return gaid;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getMs() {
            return ms;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public String getPreParams() {
            return preParams;
        }

        public void setPreParams(String preParams) {
            this.preParams = preParams;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getSct() {
            return sct;
        }

        public void setSct(String sct) {
            this.sct = sct;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVaid() {
            return vaid;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }
}
}
