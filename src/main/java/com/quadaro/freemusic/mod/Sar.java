package com.quadaro.freemusic.mod;

/**
 * One track: isim is its name, boyut its size text, adres the address it is served at, yol the
 * path of a saved file, and durum is true while it downloads.
 */
public class Sar {
    private String isim;
    private String boyut;
    private String adres;
    private String yol;
    private boolean durum;

    public String getIsim() {
        return isim;
    }

    public void setIsim(String isim) {
        this.isim = isim;
    }

    public String getBoyut() {
        return boyut;
    }

    public void setBoyut(String boyut) {
        this.boyut = boyut;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public String getYol() {
        return yol;
    }

    public void setYol(String yol) {
        this.yol = yol;
    }

    public boolean isDurum() {
        return durum;
    }

    public void setDurum(boolean durum) {
        this.durum = durum;
    }
}
