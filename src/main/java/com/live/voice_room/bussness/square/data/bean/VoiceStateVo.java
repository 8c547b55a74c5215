package com.live.voice_room.bussness.square.data.bean;

/** Sent on "square_voice_stop": a voice player changed to [state] (1 stopped) for post [id]. */
public class VoiceStateVo {
    private int state;
    private String id;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VoiceStateVo() {
    }

    public VoiceStateVo(int state) {
        this.state = state;
    }

    public VoiceStateVo(int state, String id) {
        this.state = state;
        this.id = id;
    }
}
