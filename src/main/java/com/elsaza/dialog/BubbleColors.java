/*
 * Holds four ARGB color ints for chat bubbles and their text, plus a flag saying whether they are
 * the defaults. The constructor always starts the flag false, and the dialog sets it when it
 * builds or returns an instance.
 */
package com.elsaza.dialog;

public class BubbleColors {
    private int sentBubbleColor;
    private int receivedBubbleColor;
    private int sentFontColor;
    private int receivedFontColor;
    /**
     * The dialog sets this to true only when the confirmed colors all equal its defaults.
     */
    private boolean isDefault;

    public BubbleColors(int sentBubbleColor, int receivedBubbleColor,int sentFontColor, int receivedFontColor){
        this.sentBubbleColor = sentBubbleColor;
        this.receivedBubbleColor = receivedBubbleColor;
        this.sentFontColor=sentFontColor;
        this.receivedFontColor=receivedFontColor;
        isDefault=false;
    }

    public boolean getIsDefault(){return isDefault;}
    public int getReceivedBubbleColor(){return receivedBubbleColor;}
    public int getReceivedFontColor(){return receivedFontColor;}
    public int getSentBubbleColor(){return sentBubbleColor;}
    public int getSentFontColor(){return sentFontColor;}
    public void setIsDefault(boolean isDefault){this.isDefault=isDefault;}
    public void setReceivedBubbleColor(int color){receivedBubbleColor=color;}
    public void setReceivedFontColor(int color){receivedFontColor=color;}
    public void setSentBubbleColor(int color){sentBubbleColor=color;}
    public void setSentFontColor(int color){sentFontColor=color;}


}
