// Stand-in for the ADSuyi SDK's ad size, in px.
package cn.zalretro.adsuyi.ad.entity;

public class ADSuyiAdSize {
    private final int width;

    public ADSuyiAdSize(int width, int height) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
