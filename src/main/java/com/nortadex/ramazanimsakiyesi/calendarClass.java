/*
 * Holds one timetable day as strings. The constructor sets every field once, and the getters only
 * read them back. No value is parsed or checked, so a malformed time or onemli flag passes through
 * exactly as the caller gave it.
 */
package com.nortadex.ramazanimsakiyesi;

/**
 * One day of the month's table. onemli is "0" for a normal day, "1" for an important day and "2"
 * for today.
 */
public class calendarClass {

    private String tarih, hicri, imsak, gunes, ogle, ikindi, aksam, yatsi, onemli;

    /**
     * Parameters follow the field order. Swapping two neighbouring String arguments still compiles
     * but moves a time into the wrong column.
     */
    public calendarClass(String tarih, String hicri, String imsak, String gunes, String ogle, String ikindi, String aksam, String yatsi, String onemli) {
        this.tarih = tarih;
        this.hicri = hicri;
        this.imsak = imsak;
        this.gunes = gunes;
        this.ogle = ogle;
        this.ikindi = ikindi;
        this.aksam = aksam;
        this.yatsi = yatsi;
        this.onemli = onemli;
    }

    public String getTarih() { return tarih; }

    public String getHicri() { return hicri; }

    public String getImsak() { return imsak; }

    public String getGunes() { return gunes; }

    public String getOgle() { return ogle; }

    public String getIkindi() { return ikindi; }

    public String getAksam() { return aksam; }

    public String getYatsi() { return yatsi; }

    public String getOnemli() { return onemli; }
}
