package com.live.voice_room.bussness.square.data.bean;

/** A topic (label) posts can carry. */
public class LabelBean {
    private int id;
    private String labelName;
    private int usedNum;
    private boolean isSysLabel;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    /** Posts with this topic. */
    public int getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    /** A hot topic set by the system, else a new one made by users. */
    public boolean getIsSysLabel() {
        return isSysLabel;
    }

    public void setIsSysLabel(boolean isSysLabel) {
        this.isSysLabel = isSysLabel;
    }

    /** Chosen on the publish screen (not sent by the server). */
    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
