package immersive;

public interface ImmersiveBar {

    int getImmHeight();

    /**
     * reset immersive bar's all data
     */
    void reset();


    /**
     * set immersive alpha
     *
     * @param alpha [0..1]
     */
    void setImmAlpha(float alpha);

    /**
     * set immersive background color
     */
    void setImmColor(int color);

    /**
     * set immersive icon alpha.
     * this Alpha value is independent of the global
     *
     * @param alpha [0..1]
     */
    void setImmBackIconAlpha(float alpha);

    /**
     * set immersive back icon color
     */
    void setImmBackIconColor(int color);

    /**
     * set immersive title text
     */
    void setImmTitleText(String title);

    /**
     * set immersive title color
     */
    void setImmTitleColor(int color);

    /**
     * set immersive text alpha
     * this Alpha value is independent of the global
     *
     * @param alpha [0..1]
     */
    void setImmTitleAlpha(float alpha);

    /**
     * set Alpha offset
     */
    void setImmAlphaOffset(int dp);

    /**
     * Offset in dp, as set through setImmAlphaOffset.
     */
    int getImmAlphaOffset();

}
