/*
 * Plain data holder for one booking: who it is for, an id, two detail strings, a duration text,
 * from and to values as longs, and whether it is allotted. BookingAdapter shows only forr and dur.
 */
package versionx.facility.GetterSetter;

public class Booking {

    String forr;
    String id;
    String dtlFac;
    String dtlNm;
    String dur;
    long fr;
    long to;
    boolean isAlloted;

    /**
     * Under bean naming this getter and setter pair exposes a property named alloted, while the
     * field itself is named isAlloted.
     */
    public boolean isAlloted() {
        return isAlloted;
    }

    public void setAlloted(boolean alloted) {
        isAlloted = alloted;
    }

    public String getForr() {
        return forr;
    }

    public void setForr(String forr) {
        this.forr = forr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDtlFac() {
        return dtlFac;
    }

    public void setDtlFac(String dtlFac) {
        this.dtlFac = dtlFac;
    }

    public String getDtlNm() {
        return dtlNm;
    }

    public void setDtlNm(String dtlNm) {
        this.dtlNm = dtlNm;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public long getFr() {
        return fr;
    }

    public void setFr(long fr) {
        this.fr = fr;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }
}
