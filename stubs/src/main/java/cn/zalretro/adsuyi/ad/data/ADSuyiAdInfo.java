// Stand-in for the ADSuyi SDK's ad info: every ad comes from the one stand-in platform, eCPM 0.
package cn.zalretro.adsuyi.ad.data;

public class ADSuyiAdInfo {
    private final String posId;
    private boolean released;

    public ADSuyiAdInfo(String posId) {
        this.posId = posId;
    }

    public String getPlatform() {
        return "stand-in";
    }

    public String getEcpmPrecision() {
        return "accurate";
    }

    public double getECPM() {
        return 0;
    }

    public String getPosId() {
        return posId;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
